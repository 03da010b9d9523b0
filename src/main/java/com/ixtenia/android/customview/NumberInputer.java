/*
 * Shows a dialog with its own numeric keypad for typing a short decimal number, and writes the
 * result into a TextView supplied by the caller. Each constructor records that TextView and
 * derives the key height from the screen height. onCreate inflates the layout, suppresses the
 * system keyboard on the display field, and fills a grid of twelve keys through KeyBoardAdapter.
 * The keys, the cancel and confirm buttons, and two layouts all share one click listener. That
 * listener dispatches on the clicked view's integer tag, edits resultBuilder, and mirrors the
 * result into the display field.
 */
package com.ixtenia.android.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenia.android.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NumberInputer extends Dialog {

    /**
     * Must be an Activity, because the window manager used to read the screen size is taken from
     * it.
     */
    Activity mContext;
    TextView outSideDisplay;
    EditText displayTxt;
    /**
     * Holds the typed text: at most seven characters, with at most one decimal point.
     */
    StringBuilder resultBuilder = new StringBuilder();
    /**
     * One tenth of the screen height, computed in the constructors before onCreate so that
     * KeyBoardAdapter can size each key; for example, a screen 1920 pixels tall gives 192.
     */
    int inputItemHeight;
    String description, unit;

    public NumberInputer(Activity context, int theme, String des, String unit, TextView tv) {
        super(context, theme);
        this.mContext = context;
        this.description = des;
        this.unit = unit;
        this.outSideDisplay = tv;
        getDisplayHeight();
    }

    public NumberInputer(Activity context, String des, String unit, TextView tv) {
        super(context);
        this.mContext = context;
        this.description = des;
        this.unit = unit;
        this.outSideDisplay = tv;
        getDisplayHeight();
    }

    protected NumberInputer(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, String des, String unit, TextView tv) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
        this.description = des;
        this.unit = unit;
        this.outSideDisplay = tv;
        getDisplayHeight();
    }

    private void getDisplayHeight() {
        WindowManager wm = mContext.getWindowManager();
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        int height = point.y;
        inputItemHeight = height / 10;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    private void initLayout() {
        View parent = LayoutInflater.from(mContext).inflate(R.layout.number_inputer_layout, null);
        setContentView(parent);

        TextView cancel = (TextView) parent.findViewById(R.id.cancel);
        TextView confirm = (TextView) parent.findViewById(R.id.confirm);

        TextView desText = (TextView) parent.findViewById(R.id.description);
        TextView unitText = (TextView) parent.findViewById(R.id.unit);
        // 字体颜色设为白色
        desText.setTextColor(Color.argb(255, 255, 255, 255));
        unitText.setTextColor(0xffffffff);

        desText.setText(description);
        unitText.setText(unit);

        displayTxt = (EditText) parent.findViewById(R.id.display_txt);

        hideSoftInputMethod(displayTxt);

        RelativeLayout displayLL = (RelativeLayout) parent
                .findViewById(R.id.display_ll);
        RelativeLayout inputLayout = (RelativeLayout) parent
                .findViewById(R.id.input_layout);

        // Negative tags keep these views apart from the grid positions 0 to 11 in the shared
        // listener: -1 is confirm, -2 is cancel, and -3 and -4 do nothing.
        displayLL.setTag(-3);
        inputLayout.setTag(-4);
        cancel.setTag(-2);
        confirm.setTag(-1);
        cancel.setOnClickListener(itemClick);
        confirm.setOnClickListener(itemClick);
        // Giving the display and input areas a click listener makes them consume taps, so touches
        // there do not reach onTouchEvent, which would dismiss the dialog.
        displayLL.setOnClickListener(itemClick);
        inputLayout.setOnClickListener(itemClick);

        GridView input = (GridView) parent.findViewById(R.id.input_grid);
        KeyBoardAdapter keyboardAdapter = new KeyBoardAdapter(
                mContext);
        input.setAdapter(keyboardAdapter);
    }

    //隐藏EditText自带的输入选择框
    public void hideSoftInputMethod(EditText ed) {
        // Hides the system keyboard for the window, then stops the field from opening it on focus,
        // so only the custom keypad enters text.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        String methodName = null;
        int currentVersion = Build.VERSION.SDK_INT;
        // API 16 and up uses setShowSoftInputOnFocus, API 14 and 15 use setSoftInputShownOnFocus,
        // and older versions fall back to TYPE_NULL input.
        if (currentVersion >= 16) {
            // 4.1
            methodName = "setShowSoftInputOnFocus";
        } else if (currentVersion >= 14) {
            // 4.0
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            ed.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                // The method is looked up by reflection. If it is not found, the field falls back
                // to TYPE_NULL input; other reflection failures are only logged.
                setShowSoftInputOnFocus = cls.getMethod(methodName,
                        boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(ed, false);
            } catch (NoSuchMethodException e) {
                ed.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends only below a length limit: a point needs a length of 5 or less, anything else a
     * length under 7, so a point is never the seventh character. For example, "123456" accepts a
     * digit to become "1234567" but refuses a point. The two-character "0." on an empty builder
     * passes the under-7 check and is appended whole.
     */
    private void appendChar(String s) {
        if (s.equals(".")) {
            if (resultBuilder.length() <= 5)
                resultBuilder.append(s);
        } else if (resultBuilder.length() < 7) {
            resultBuilder.append(s);
        }
    }

    View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every view given this listener carries an Integer tag: grid positions 0 to 11 from
            // the adapter, and negative values from initLayout.
            int tag = (Integer) v.getTag();
            switch (tag) {
                case -2:
                    dismiss();
                    break;
                case -1:
                    // Confirm copies the text as typed into the caller's TextView, or "0" when
                    // nothing was entered.
                    if (!TextUtils.isEmpty(resultBuilder.toString())) {
                        outSideDisplay.setText(resultBuilder.toString());
                    } else {
                        outSideDisplay.setText("0");
                    }
                    dismiss();
                    break;
                case 0:
                    appendChar("1");
                    break;
                case 1:
                    appendChar("2");
                    break;
                case 2:
                    appendChar("3");
                    break;
                case 3:
                    appendChar("4");
                    break;
                case 4:
                    appendChar("5");
                    break;
                case 5:
                    appendChar("6");
                    break;
                case 6:
                    appendChar("7");
                    break;
                case 7:
                    appendChar("8");
                    break;
                case 8:
                    appendChar("9");
                    break;
                case 9:
                    // The point key starts an empty entry as "0." and is ignored once a point is
                    // already present.
                    if (TextUtils.isEmpty(resultBuilder.toString())) {
                        appendChar("0.");
                    } else {
                        if (!resultBuilder.toString().contains("."))
                            appendChar(".");
                    }
                    break;
                case 10:
                    appendChar("0");
                    break;
                case 11:
                    // Deletes one character, except that a "0." made by the point key is cleared
                    // in one step; for example, "12.5" becomes "12.", and "0." becomes empty.
                    if (resultBuilder.length() > 0) {
                        if (TextUtils.equals(resultBuilder.toString(), "0.")) {
                            resultBuilder.replace(0, resultBuilder.length(), "");
                        } else
                            resultBuilder.deleteCharAt(resultBuilder.length() - 1);
                    }
                    break;
                case -3:
                    break;
                case -4:
                    break;
            }
            // Runs after every branch, including cancel and confirm, and keeps the cursor at the
            // end of the text.
            displayTxt.setText(resultBuilder.toString());
            displayTxt.setSelection(resultBuilder.length());
        }
    };

    /**
     * Supplies twelve keys: positions 0 to 10 show the txt labels (digits 1 to 9, the point, then
     * 0), and position 11 shows the delete image. The position doubles as the tag the shared
     * listener switches on.
     */
    private class KeyBoardAdapter extends BaseAdapter {
        Context context;
        String[] txt = {"1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0"};
        RelativeLayout.LayoutParams param;

        public KeyBoardAdapter(Context context) {
            this.context = context;
            param = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    inputItemHeight);
        }

        @Override
        public int getCount() {
            return 12;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.number_input_item, null);
            }
            // Both kinds of key inflate the same item layout, so a recycled view can serve either
            // kind; only the matching child is filled in.
            if (position < 11) {
                TextView item = (TextView) convertView
                        .findViewById(R.id.item_txt);
                item.setText(txt[position]);
                item.setGravity(Gravity.CENTER);
                item.setLayoutParams(param);
                item.setTextSize(18);
            } else {
                ImageView item = (ImageView) convertView
                        .findViewById(R.id.item_img);
                item.setImageResource(R.drawable.del_btn);
                item.setLayoutParams(param);
            }
            // The tag and listener are set on every call, because a recycled view may still carry
            // another position's tag.
            convertView.setTag(position);
            convertView.setOnClickListener(itemClick);
            return convertView;
        }

        public int dip2px(Context context, float dpValue) {
            final float scale = context.getResources().getDisplayMetrics()
                    .density;
            return (int) (dpValue * scale + 0.5f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the dialog itself, without being consumed by a clickable view,
        // closes it without writing a value.
        this.dismiss();
        return true;
    }
}
