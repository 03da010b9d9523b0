/*
 * Shows the images of one folder in a grid and lets the user toggle them in and out of the shared
 * selection list Bimp.tempSelectBitmap, up to SpeekPostsActivity.num items. The grid adapter is
 * built over the static dataList and that same selection list. This class never fills dataList, so
 * whatever it holds when the screen opens is what is shown. Each toggle adds or removes one item,
 * and isShowOkBt then redraws the finish label's count and turns the preview and finish buttons on
 * or off. Cancel clears the selection, finish returns result code PICK_PICTURE, and back or the
 * back key opens PhotoImageFile with the incoming intent.
 */
package com.ixtenia.android.photo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.photo.adapter.AlbumGridViewAdapter;
import com.ixtenia.android.photo.util.Bimp;
import com.ixtenia.android.photo.util.ImageItem;
import com.ixtenia.android.speek.SpeekPostsActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 这个是显示一个文件夹里面的所有图片时的界面
 * 
 */
public class PhotoShowAllPhoto extends BaseActivity {

	private GridView gridView;
	private AlbumGridViewAdapter gridImageAdapter;
	// 完成按钮
	private TextView okButton;
	// 返回按钮
	private TextView back;
	// 预览按钮
	private TextView preview;
	// 取消按钮
	private TextView cancel;
	private Intent intent;
	private TextView headTitle;
	private Context mContext;
	private ProgressBar progressBar;
	/**
	 * Static and public, so it is shared with the rest of the app; onItemClick indexes it by the
	 * grid position, so it must not change while the grid is shown.
	 */
	public static ArrayList<ImageItem> dataList = new ArrayList<ImageItem>(); 
	/**
	 * Passed to setResult as the result code, not used as a request code.
	 */
	private final int PICK_PICTURE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plugin_camera_show_all_photo);
		mContext = this;
		back = (TextView) findViewById(R.id.showallphoto_back);
		cancel = (TextView) findViewById(R.id.showallphoto_cancel);
		preview = (TextView) findViewById(R.id.showallphoto_preview);
		okButton = (TextView) findViewById(R.id.showallphoto_ok_button);
		headTitle = (TextView) findViewById(R.id.showallphoto_headtitle);
		intent = getIntent();
		// A name longer than 8 characters keeps its first 9 plus "...", so a 12-character name
		// shows 9 characters and the dots.
		String folderName = intent.getStringExtra("folderName");
		if (folderName.length() > 8){
			folderName = folderName.substring(0, 9) + "...";
		}
		headTitle.setText(folderName);
		
		cancel.setOnClickListener(new CancelListener());
		back.setOnClickListener(new BackListener(intent));
		preview.setOnClickListener(new PreviewListener());
		// init must run before initListener and isShowOkBt, because both use gridImageAdapter and
		// okButton, which init sets up.
		init();
		initListener();
		isShowOkBt();
	}

	/**
	 * 广播
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Redraws the grid cells so their check marks match the current contents of the shared
			// selection.
			gridImageAdapter.notifyDataSetChanged();
		}
	};

	// 取消按钮的监听
	private class CancelListener implements View.OnClickListener {
		public void onClick(View v) {
			// Empties the shared selection, so other screens reading it see nothing chosen, then
			// closes without setting a result.
			Bimp.tempSelectBitmap.clear();
			finish();
		}

	}

	// 返回按钮添加的监听器
	private class BackListener implements View.OnClickListener {
		Intent intent;

		public BackListener(Intent intent) {
			this.intent = intent;
		}

		public void onClick(View v) {
			// Reuses the intent this screen was started with, so folderName and its other extras
			// travel back to PhotoImageFile; this activity is not finished here.
			intent.setClass(PhotoShowAllPhoto.this, PhotoImageFile.class);
			startActivity(intent);
		}
	}

	// 预览按钮的监听
	private class PreviewListener implements View.OnClickListener {
		public void onClick(View v) {
			if (Bimp.tempSelectBitmap.size() > 0) {
				// This changes the activity's own intent field, the same object BackListener
				// holds, so the "position" extra stays on it for later back navigation.
				intent.putExtra("position", "2");
				intent.setClass(PhotoShowAllPhoto.this, PhotoGalleryActivity.class);
				startActivity(intent);
			}
		}

	}

	private void init() {

		progressBar = (ProgressBar) findViewById(R.id.showallphoto_progressbar);
		progressBar.setVisibility(View.GONE);
		gridView = (GridView) findViewById(R.id.showallphoto_myGrid);
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList,
				Bimp.tempSelectBitmap);
		gridView.setAdapter(gridImageAdapter);
		okButton = (TextView) findViewById(R.id.showallphoto_ok_button);

	}
	
	/**
	 * 监听
	 */
	private void initListener() {
		gridImageAdapter
				.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {

					public void onItemClick(final ToggleButton toggleButton,
							int position, boolean isChecked,
							Button chooseBt) {
						// At the limit SpeekPostsActivity.num, a new check is undone and nothing is
						// added. For example, with a limit of 9 and 9 already chosen, a tenth tap
						// unchecks the toggle and shows the toast.
						if (Bimp.tempSelectBitmap.size() >= SpeekPostsActivity.num && isChecked) {
							chooseBt.setVisibility(View.GONE);
							toggleButton.setChecked(false);
							Toast.makeText(PhotoShowAllPhoto.this,
									getResources().getString(R.string.only_choose_num),
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (isChecked) {
							chooseBt.setVisibility(View.VISIBLE);
							// dataList.get(position) relies on the adapter's positions matching
							// dataList, because the adapter was built over that list.
							Bimp.tempSelectBitmap.add(dataList.get(position));
							// The label is the finish text plus "(chosen/limit)"; with 3 chosen
							// and a limit of 9 it ends in "(3/9)".
							okButton.setText(getResources().getString(R.string.finish)
									+ "(" + Bimp.tempSelectBitmap.size() + "/"
									+ SpeekPostsActivity.num + ")");
						} else {
							chooseBt.setVisibility(View.GONE);
							// List.remove(Object) drops the first element that equals this item,
							// so unchecking only works if the same ImageItem, or an equal one, was
							// added before.
							Bimp.tempSelectBitmap.remove(dataList.get(position));
							okButton.setText(getResources().getString(R.string.finish)
									+ "(" + Bimp.tempSelectBitmap.size() + "/"
									+ SpeekPostsActivity.num + ")");
						}
						// Sets the label again and enables or disables preview and finish to match
						// the new count.
						isShowOkBt();
					}
				});

		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Blocks further taps while the activity finishes.
				okButton.setClickable(false);
				Intent intent = new Intent();
				// The intent carries no data; the caller has to read the chosen items from
				// Bimp.tempSelectBitmap.
				setResult(PICK_PICTURE, intent);
				finish();
	
			}
		});

	}

	/**
	 * Both branches write the same label and differ only in the pressed and clickable state; with
	 * zero chosen, neither preview nor finish responds.
	 */
	public void isShowOkBt() {
		if (Bimp.tempSelectBitmap.size() > 0) {
			okButton.setText(getResources().getString(R.string.finish) + "(" + Bimp.tempSelectBitmap.size() + "/"
					+ SpeekPostsActivity.num + ")");
			preview.setPressed(true);
			okButton.setPressed(true);
			preview.setClickable(true);
			okButton.setClickable(true);
 
		} else {
			okButton.setText(getResources().getString(R.string.finish) + "(" + Bimp.tempSelectBitmap.size() + "/"
					+ SpeekPostsActivity.num + ")");
			preview.setPressed(false);
			preview.setClickable(false);
			okButton.setPressed(false);
			okButton.setClickable(false);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Closes this screen and, for the back key only, reopens the folder list with the
			// original intent and its extras.
			finish();
			intent.setClass(PhotoShowAllPhoto.this, PhotoImageFile.class);
			startActivity(intent);
		}
		return false;
	}

	@Override
	protected void onRestart() {
		// Refreshes the count and the button state when the screen comes back, because the shared
		// selection may have changed while it was stopped.
		isShowOkBt();
		super.onRestart();
	}


	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics library can record when this page is
		// visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
	
	
	
}
