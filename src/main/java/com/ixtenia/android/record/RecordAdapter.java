/*
 * Backs a list of record rows. setRecord filters the incoming items and stores them,
 * getItemViewType maps each item's type to one of four layouts, and getView inflates or recycles
 * that layout through a holder kept in the view tag. Whether a row can be edited depends on
 * whether UserInfoUtils holds a session; without one, taps open LoginActivity through startLogin.
 * Edits go through a bottom number-picker dialog or through range-checked text fields. Each edit
 * path reports back through the static RecordFragment.recordRefreshListener, which must be set
 * before any row is touched.
 */
package com.ixtenia.android.record;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.RecordItem;
import com.ixtenia.android.beans.RecordSubItem;
import com.ixtenia.android.datepicker.NumberPicker;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends BaseAdapter {
	/**
	 * Row kinds returned by getItemViewType; item types 3 and 4 both render with the TYPE_3
	 * layout.
	 */
	final int TYPE_1 = 1;
	final int TYPE_2 = 2;
	final int TYPE_3 = 3;
	final int TYPE_4 = 4;
	final int TYPE_5 = 5;

	/**
	 * Selectors for addFocusChangeListener and initDatePicker; FLAG_FLOAT picks the
	 * fractional-digit picker.
	 */
	final int FLAG_MOTHER_WEIGHT = 0;
	final int FLAG_BABY_WEIGHT = 1;
	final int FLAG_BABY_HEAD = 2;
	final int FLAG_BABY_HEIGHT = 3;
	final int FLAG_FLOAT = 4;

	/**
	 * Items currently shown; setRecord replaces the reference with the caller's own list rather
	 * than a copy.
	 */
	public List<RecordItem> list;
	private Context context;
	HttpInteractive httpInteractive;
	/**
	 * startLogin calls startActivityForResult on this activity, so it receives the login result.
	 */
	FragmentActivity fragmentActivity; // 跳转界面时使用

	public RecordAdapter(Context context,HttpInteractive httpInteractive, FragmentActivity fragmentActivity) {
		this.context = context;
		this.list = new ArrayList<RecordItem>();
		this.httpInteractive = httpInteractive;
		this.fragmentActivity = fragmentActivity;
	}

	/**
	 * Removes, in place from the caller's list, every item whose type is 0 or above 5, so only
	 * types 1 to 5 reach getItemViewType. The index steps back after each removal so the element
	 * shifted into slot i is checked too; for types [0, 1, 7, 2] the result is [1, 2].
	 */
	public void setRecord(List<RecordItem> list) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getType() == 0 || list.get(i).getType() > 5) {
				list.remove(i);
				i--;
			}
		}
		Gson g = new Gson();
		Log.i("list", g.toJson(list) + "::");
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The constructor starts with an empty list and setRecord never stores null, so -1 appears
		// only if the public field is assigned null.
		return list != null ? list.size() : -1;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so an id belongs to a slot, not to an item, across setRecord
		// calls.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Types 3 and 4, and any negative type that passes setRecord, fall through to TYPE_3, the
		// plain title-and-content row.
		if (list.size() == 0) {
			return 0;
		} else if (list.get(position).getType() == 1) {
			return TYPE_1;
		} else if (list.get(position).getType() == 2) {
			return TYPE_2;
		} else if (list.get(position).getType() == 5) {
			return TYPE_5;
		} else {
			return TYPE_3;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Returns 6 so every value getItemViewType can produce, 0 through 5, is a valid view-type
		// index for recycling.
		return TYPE_5 + 1;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewSingleInput viewSingleInput = null;
		ViewMultiInput viewMultiInput = null;
		ViewSingleChoice viewSingleChoice = null;
		ViewMultiItem viewMultiItem = null;
		// A fresh row gets the layout for its type and a holder of its child views saved in the
		// tag; a recycled row reuses that holder, which relies on the list handing back only views
		// of the same type.
		if (null == convertView) {
			if (type == TYPE_1) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.record_single_input, null);
				viewSingleInput = new ViewSingleInput();
				viewSingleInput.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewSingleInput.unit = (TextView) convertView
						.findViewById(R.id.tv_unit);
				viewSingleInput.content = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(viewSingleInput);
			} else if (type == TYPE_2) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.record_single_choice, null);
				viewSingleChoice = new ViewSingleChoice();
				viewSingleChoice.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewSingleChoice.choice = (ToggleButton) convertView
						.findViewById(R.id.tb_choice);
				convertView.setTag(viewSingleChoice);
			} else if (type == TYPE_5) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.record_multi_input, null);
				viewMultiInput = new ViewMultiInput();
				viewMultiInput.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewMultiInput.item1 = (TextView) convertView
						.findViewById(R.id.tv_item1);
				viewMultiInput.unit1 = (TextView) convertView
						.findViewById(R.id.tv_unit1);
				viewMultiInput.content1 = (EditText) convertView
						.findViewById(R.id.et_content1);
				viewMultiInput.item2 = (TextView) convertView
						.findViewById(R.id.tv_item2);
				viewMultiInput.unit2 = (TextView) convertView
						.findViewById(R.id.tv_unit2);
				viewMultiInput.content2 = (EditText) convertView
						.findViewById(R.id.et_content2);
				convertView.setTag(viewMultiInput);
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.record_multi_item, null);
				viewMultiItem = new ViewMultiItem();
				viewMultiItem.rl_root = (RelativeLayout) convertView.findViewById(R.id.rl_root);
				viewMultiItem.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewMultiItem.content = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(viewMultiItem);
			}
		} else {
			if (type == TYPE_1) {
				viewSingleInput = (ViewSingleInput) convertView.getTag();
			} else if (type == TYPE_2) {
				viewSingleChoice = (ViewSingleChoice) convertView.getTag();
			} else if (type == TYPE_5) {
				viewMultiInput = (ViewMultiInput) convertView.getTag();
			} else {
				viewMultiItem = (ViewMultiItem) convertView.getTag();
			}
		}
		switch (type) {
		case TYPE_1:
			viewSingleInput.title.setText(list.get(position).getName());
			viewSingleInput.unit.setText(list.get(position).getUnit());
			viewSingleInput.content.setText(list.get(position).getValue());
			// Without a session a tap on the value opens login instead of the picker. The listener
			// is reassigned on every bind because a recycled row keeps whichever listener it had
			// before.
			if (UserInfoUtils.get(context).getSession() == null) {
				viewSingleInput.content.setOnClickListener(loginListener);
			} else {
				addPickerListener(viewSingleInput.content, position);
			}
			break;
		case TYPE_2:
			viewSingleChoice.title.setText(list.get(position).getName());
			// Value "0" shows unchecked; any other string, including an empty one, shows checked.
			if (list.get(position).getValue().equals("0")) {
				viewSingleChoice.choice.setChecked(false);
			} else {
				viewSingleChoice.choice.setChecked(true);
			}
			if (UserInfoUtils.get(context).getSession() == null) {
				singleChoiceLoginListener(viewSingleChoice.choice);
			} else {
				viewSingleChoice.choice.setOnClickListener(recordRefreshOc);
			}
			break;
		case TYPE_3:
			viewMultiItem.title.setText(list.get(position).getName());
			// Every '0' character is stripped from the displayed value, so "10" shows as "1" and
			// "0" shows as empty.
			viewMultiItem.content.setText(list.get(position).getValue().replace("0", ""));
			break;
		case TYPE_5:
			viewMultiInput.title.setText(list.get(position).getName());
			// Needs at least two children: child 0 feeds the first field and child 1 the second,
			// and both show the item's unit.
			viewMultiInput.item1.setText(((RecordSubItem) list.get(position).getChild().get(0)).getName());
			viewMultiInput.unit1.setText(list.get(position).getUnit());
			viewMultiInput.item2.setText(((RecordSubItem) list.get(position).getChild().get(1)).getName());
			viewMultiInput.unit2.setText(list.get(position).getUnit());
			viewMultiInput.content1.setText(((RecordSubItem) list.get(position).getChild().get(0)).getValue());
			viewMultiInput.content2.setText(((RecordSubItem) list.get(position).getChild().get(1)).getValue());
			// Without a session the editable fields are hidden and the text views tv_content1 and
			// tv_content2 take their place as login triggers. With a session it is the reverse,
			// and their click listeners are cleared so a recycled row does not keep opening login.
			if (UserInfoUtils.get(context).getSession() == null) {
				viewMultiInput.content1.setVisibility(View.GONE);
				viewMultiInput.content2.setVisibility(View.GONE);
				TextView tv1 = (TextView) convertView.findViewById(R.id.tv_content1);
				tv1.setOnClickListener(loginListener);
				tv1.setVisibility(View.VISIBLE);
				TextView tv2 = (TextView) convertView.findViewById(R.id.tv_content2);
				tv2.setOnClickListener(loginListener);
				tv2.setVisibility(View.VISIBLE);
			} else {
				viewMultiInput.content1.setVisibility(View.VISIBLE);
				viewMultiInput.content2.setVisibility(View.VISIBLE);
				TextView tv1 = (TextView) convertView.findViewById(R.id.tv_content1);
				tv1.setOnClickListener(null);
				tv1.setVisibility(View.GONE);
				TextView tv2 = (TextView) convertView.findViewById(R.id.tv_content2);
				tv2.setOnClickListener(null);
				tv2.setVisibility(View.GONE);
				// Per addFocusChangeListener, the first field accepts 30 to 200 and the second 50
				// to 200.
				addFocusChangeListener(viewMultiInput.content1, FLAG_MOTHER_WEIGHT);
				addFocusChangeListener(viewMultiInput.content2, FLAG_BABY_WEIGHT);
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Requests focus on the tapped value before opening the picker for that row's position.
	 */
	private void addPickerListener(final TextView tv, final int position) {
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv.requestFocus();
				showPickerWindow(position, tv);
			}
		});
	}

	private void addFocusChangeListener(final EditText et, int type) {
		// The lower bound is 30 for FLAG_MOTHER_WEIGHT and 50 for any other flag; the upper bound
		// is always 200.
		final int i = type == FLAG_MOTHER_WEIGHT ? 30 : 50;
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// An empty field on blur is left alone and skips the refresh.
					if (et.getText().toString().equals("")) {
						return;
					}
					// Out-of-range input, such as 25 with the lower bound 30, shows a toast naming
					// the range and empties the field.
					if (Integer.valueOf(et.getText().toString()) < i
							|| Integer.valueOf(et.getText().toString()) > 200) {
						Toast.makeText(context, "输入范围为" + i + "~200",
								Toast.LENGTH_SHORT).show();
						et.setText("");
					}
				}
				// Reached on gaining focus as well as on a blur with non-empty text, so both
				// trigger a refresh.
				RecordFragment.recordRefreshListener.recordRefresh(true);
			}
		});
	}

	@SuppressLint("InflateParams")
	public void showPickerWindow(final int position, final TextView tv) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.record_number_picker, null);
		final Dialog d = new Dialog(context, R.style.ShareDialogStyle);
		d.setContentView(view);
		d.setCancelable(true);
		d.setCanceledOnTouchOutside(true);
		Window window = d.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);
		TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
		final TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		TextView tv_unit = (TextView) view.findViewById(R.id.tv_unit);
		final NumberPicker datePicker1 = (NumberPicker) view
				.findViewById(R.id.datePicker1);
		final NumberPicker datePicker2 = (NumberPicker) view
				.findViewById(R.id.datePicker2);
		String label = list.get(position).getName();
		// Height uses the mother_weight range with a cm unit; names matching no resource also use
		// that range, but with kg.
		if (label.equals(context.getString(R.string.height))) {
			tv_unit.setText(context.getString(R.string.cm));
			initDatePicker(datePicker1, FLAG_MOTHER_WEIGHT);
		} else if (label.equals(context.getString(R.string.baby_height))) {
			tv_unit.setText(context.getString(R.string.cm));
			initDatePicker(datePicker1, 1);
		} else if (label.equals(context.getString(R.string.baby_weight))) {
			tv_unit.setText(context.getString(R.string.kg));
			initDatePicker(datePicker1, 2);
		} else if (label.equals(context.getString(R.string.baby_head))) {
			tv_unit.setText(context.getString(R.string.cm));
			initDatePicker(datePicker1, 3);
		} else {
			tv_unit.setText(context.getString(R.string.kg));
			initDatePicker(datePicker1, FLAG_MOTHER_WEIGHT);
		}
		// The second picker always uses the unit_float range, whatever the row.
		initDatePicker(datePicker2, FLAG_FLOAT);

		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins the two picker values with a dot, so 60 and 5 give "60.5"; clear writes an
				// empty string instead. Both paths request a refresh before closing the dialog.
				tv.setText(datePicker1.getValue() + "." + datePicker2.getValue());
				RecordFragment.recordRefreshListener.recordRefresh(true);
				d.dismiss();
			}
		});
		tv_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv.setText("");
				RecordFragment.recordRefreshListener.recordRefresh(true);
				d.dismiss();
			}
		});
		d.show();
	}

	/**
	 * Reads an integer array resource laid out as minimum, maximum, default, and loads it into the
	 * picker; numeric flags 1, 2 and 3 pick baby_height, baby_weight and baby_head.
	 */
	public void initDatePicker(NumberPicker picker, int flag) {
		int[] param;
		if (flag == FLAG_MOTHER_WEIGHT) {
			param = context.getResources().getIntArray(R.array.mother_weight);
		} else if (flag == 1) {
			param = context.getResources().getIntArray(R.array.baby_height);
		} else if (flag == 2) {
			param = context.getResources().getIntArray(R.array.baby_weight);
		} else if (flag == 3) {
			param = context.getResources().getIntArray(R.array.baby_head);
		} else {
			param = context.getResources().getIntArray(R.array.unit_float);
		}
		// One label per value from minimum to maximum inclusive: for 30 and 32 the labels are
		// "30", "31", "32". The fraction picker gets a leading dot, so 0 shows as ".0".
		String dv[] = new String[param[1] - param[0] + 1];
		for (int i = 0; i < dv.length; i++) {
			dv[i] = (param[0] + i) + "";
			if (flag == FLAG_FLOAT) {
				dv[i] = "." + dv[i];
			}
		}
		picker.setDisplayedValues(dv);
		picker.setMinValue(param[0]);
		picker.setMaxValue(param[1]);
		picker.setValue(param[2]);
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				picker.setValue(newVal);
			}
		});
	}

	private void singleChoiceLoginListener(final ToggleButton tb) {
		tb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Undoes the toggle the click just made, so the row stays unchecked while no
				// session exists.
				tb.setChecked(false);
				startLogin();
			}
		});
	}

	/**
	 * One shared listener for every login trigger; it ignores which view was tapped.
	 */
	private View.OnClickListener loginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startLogin();
		}
	};

	View.OnClickListener recordRefreshOc = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggling a choice requests a refresh with false, unlike text and picker edits, which
			// pass true.
			RecordFragment.recordRefreshListener.recordRefresh(false);
		}
	};

	private void startLogin() {
		Intent i = new Intent(fragmentActivity, LoginActivity.class);
		// REORDER_TO_FRONT brings an existing LoginActivity instance forward instead of stacking a
		// new one; request code 0 routes the result to fragmentActivity.
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		fragmentActivity.startActivityForResult(i, 0);
	}

	/**
	 * Holders cached in each row's tag, one class per layout, so getView skips repeated
	 * findViewById calls on recycled rows.
	 */
	class ViewSingleInput {
		TextView title;
		TextView unit;
		TextView content;
	}

	class ViewSingleChoice {
		TextView title;
		ToggleButton choice;
	}

	class ViewMultiItem {
		RelativeLayout rl_root;
		TextView title;
		TextView content;
	}

	/**
	 * TYPE_5 holder for two labelled input fields; the tv_content1 and tv_content2 views are
	 * looked up on each bind and not cached here.
	 */
	class ViewMultiInput {
		TextView title;
		TextView item1;
		TextView unit1;
		EditText content1;
		TextView item2;
		TextView unit2;
		EditText content2;
	}
}
