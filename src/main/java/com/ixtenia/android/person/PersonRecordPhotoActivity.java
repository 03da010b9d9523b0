/*
 * Lets the user write a short text record, attach up to nine images and upload both in one
 * multipart request. Images come from the camera or an album screen and are held in the shared
 * Bimp.tempSelectBitmap list. Each time that list changes, GridAdapter.computeImages re-encodes it
 * into nine fixed temp files made in onCreate, and sendDone uploads as many of those files as the
 * list holds. Unsent text is saved to the "preload" preferences when leaving, restored in
 * InitViews and cleared after a successful upload. onDestroy deletes the temp files and empties
 * the shared list so the next screen starts fresh.
 */
package com.ixtenia.android.person;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.photo.activity.PhotoAlbumActivity;
import com.ixtenia.android.photo.activity.PhotoGalleryActivity;
import com.ixtenia.android.photo.util.Bimp;
import com.ixtenia.android.photo.util.ImageItem;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.ixtenia.android.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class PersonRecordPhotoActivity extends BaseActivity implements View.OnClickListener {

	/** 发布内容输入框* */
	EditText etPostsContent;
/** 重定义进度条类* **/
	CustomeredProgressDialog pdialog;

	private View parentView;
	private PopupWindow pop = null;
	private GridView noScrollgridview;
	private GridAdapter adapter;

	/**
	 * Placeholder icon drawn in every grid cell that has no picture, including the trailing "add"
	 * cell.
	 */
	public Bitmap bimap;
	private TextView title_desc;
	private TextView title_opera;
	private ImageView title_back;
	
	/**
	 * Request codes passed to startActivityForResult and checked again in onActivityResult.
	 */
	private final static int TAKE_PICTURE = 1;
	private final static int PICK_PICTURE = 2;
	private HttpInteractive httpInstance;
	/**
	 * Nine upload slots; slot i holds the JPEG of tempSelectBitmap entry i, written by
	 * computeImages and read by sendDone.
	 */
	private File[] ImgFiles = new File[9];
	/**
	 * Output path for the current camera shot; it is set only when the camera button is pressed,
	 * so it is null if no shot was started.
	 */
	File tempfile;
	
	String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature must be requested before setContentView, and setFeatureInt only
		// after it, which is why these calls are split around the inflate.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		httpInstance = HttpInteractive.getInstance(this);
		// The directory must exist before dealwithImages or the camera can write files into it.
		File dirFile = new File(Utils.image_path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		// One timestamp is shared by all nine slots, so with time T the paths are T0.jpg through
		// T8.jpg under the image directory.
		long time = System.currentTimeMillis();
		for(int i = 0; i < 9; i++){
			ImgFiles[i] = new File(Utils.image_path + time + i + ".jpg");
		}
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
		parentView = getLayoutInflater().inflate(R.layout.baby_record_publish, null);
		setContentView(parentView);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		uid = getIntent().getStringExtra("UID");
		InitViews();
		
	}

	/**
	 * 上传数据给服务器方法
	 */
	private void sendDone() {
		
		String content = etPostsContent.getText().toString().trim();
		HashMap<String, String> imageMap = new HashMap<String, String>();
		// Capped at 9 so the loop below never indexes past the end of ImgFiles.
		int count = Bimp.tempSelectBitmap.size();
		if(count >= 9){
			count = 9;
		}
		// Relies on computeImages having already written slot i; the keys run upfile1 to upfileN,
		// for example three images give upfile1, upfile2 and upfile3.
		for(int i = 0; i < count; i++){
			imageMap.put("upfile" + (i + 1), ImgFiles[i].getAbsolutePath());
		}
		
		// A request is sent if there is text or at least one image; only when both are empty does
		// the user see the toast.
		if (!content.equals("") || imageMap.size() != 0) {

			pdialog = CustomeredProgressDialog.createDialog(new Handler(), this, true);
			
			String url = HttpInteractive.serverUrl("http://api.sample-host.example/record/addmemberrecord");
			Map<String, String> param = new HashMap<String, String>();
			String session = getSession();
			
			// uid is sent only when the intent carried a non-empty "UID" extra.
			if(uid != null && uid.length() > 0){
				param.put("uid", uid);
			}
			
			param.put("__session", session);
			param.put("content", content);
			
			// The listener is set on the shared HttpInteractive instance right before the upload,
			// replacing whatever listener was set before.
			httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
				
				@Override
				public void onSuccess(int statusCode, int code, String data) {
					if(pdialog != null){
						pdialog.dismiss();
					}
					
					if (data == null) {
						Toast.makeText(PersonRecordPhotoActivity.this, "发送失败！", Toast.LENGTH_SHORT).show();
					} else {

						int returncode = -1;
						try {
							// The result code is read from data.code; if parsing fails, returncode
							// stays -1 and the generic upload-failed toast is shown.
							returncode = HttpJsonParser.getJsonObject(data).get("data").getAsJsonObject().get("code").getAsInt();
						} catch (Exception e) {
							e.printStackTrace();
							CrashHandler.trackLog(e);
						}

						if (returncode == 0) {
							// Clearing the saved draft here stops a successful record from being
							// restored the next time the screen opens.
							Utils.addToPreference(PersonRecordPhotoActivity.this, "preload", new String[] {"record_content"}, new String[] {""});
							try {
								String msg = HttpJsonParser.getJsonObject(data).get("data").getAsJsonObject().get("msg").getAsString();
								if(!TextUtils.isEmpty(msg)){
									Toast.makeText(PersonRecordPhotoActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
								
								// With the default req_type of 1 the screen only returns result 20
								// to its caller; any other value also opens PersonRecordActivity.
								int reqType = getIntent().getIntExtra("req_type", 1);
								if (reqType == 1) {
									Intent intent = new Intent();
									setResult(20, intent);
									finish();
								} else {
									//跳转到个人记录页
									Intent intent = new Intent(PersonRecordPhotoActivity.this, PersonRecordActivity.class);
									setResult(20, intent);
									startActivity(intent);
									finish();
								}
								
							} catch (Exception e) {
								e.printStackTrace();
								CrashHandler.trackLog(e);
							}
						} else {
							if (returncode == 1) {
								Toast.makeText(PersonRecordPhotoActivity.this, "记录保存失败！", Toast.LENGTH_SHORT).show();
							} else if (returncode == 2) {
								Toast.makeText(PersonRecordPhotoActivity.this, "记录内容超过140字", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(PersonRecordPhotoActivity.this, "上传失败！", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				
				@Override
				public void onNetWorkError(int statusCode, int code, String data) {
					if(pdialog != null){
						pdialog.dismiss();
					}
				}
				
				@Override
				public void onFailure(int statusCode, int code) {
					// Only onFailure shows a message; network and code errors just close the
					// progress dialog.
					Toast.makeText(PersonRecordPhotoActivity.this, "呃...发送失败，请重试！", Toast.LENGTH_SHORT).show();
					if(pdialog != null){
						pdialog.dismiss();
					}
				}
				
				@Override
				public void onCodeError(int statusCode, int code) {
					if(pdialog != null){
						pdialog.dismiss();
					}
				}
			});
			httpInstance.goUpfiles(imageMap, param, url);
		} else {
			Toast.makeText(PersonRecordPhotoActivity.this, "上传内容不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 实例化界面控件方法
	 */
	public void InitViews() {
		
		/** 预加载的内容* */
		String[] preload = Utils.getFromPrefrence(this, "preload", 
				new String[] {"record_content"});
		etPostsContent = (EditText) findViewById(R.id.etPostsContent);
		// A saved draft is restored and the cursor moved to its end.
		if(preload.length > 0){
			if(!TextUtils.isEmpty(preload[0])){
				etPostsContent.setText(preload[0]);
				etPostsContent.setSelection(etPostsContent.getText().length());
			}
		}
		
		// TextWather keeps the text at no more than 140 characters.
		etPostsContent.addTextChangedListener(TextWather);
		// 发表随笔界面点击背景应呈现正常状态（不可编辑状态）
		etPostsContent.setBackgroundResource(R.drawable.edittext_no_con);
		
		// 刚进入发表随笔界面时输入框不需要弹出键盘,点击输入框才能弹出键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etPostsContent.getWindowToken(), 0);
		
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_opera = (TextView) findViewById(R.id.title_opera);
		
		title_desc.setText(R.string.edit);
		title_back.setImageResource(R.drawable.title_back_red);
		title_opera.setText(R.string.publish);
		title_opera.setVisibility(View.VISIBLE);
		// Saves non-empty text as the draft before closing; empty text leaves any earlier saved
		// draft unchanged.
		title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = etPostsContent.getText().toString();
				if(!TextUtils.isEmpty(content)){
					Utils.addToPreference(PersonRecordPhotoActivity.this, "preload", 
							new String[] {"record_content"}, 
							new String[]{content});
				}
				finish();
			}
			
		});
		title_opera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				sendDone();
			}
		});
		
		noScrollgridview = (GridView) findViewById(R.id.gvPostsImg);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etPostsContent.getWindowToken(), 0);
				// The cell at index equal to the list size is the "add" cell and opens the picker;
				// any other cell opens the gallery at that index with request code 2, the same
				// value as PICK_PICTURE, so a result code 2 from the gallery also refreshes the
				// grid.
				if (position == Bimp.tempSelectBitmap.size()) {
					InitPopupWindow();
				} else {
					Intent intent = new Intent(PersonRecordPhotoActivity.this,
							PhotoGalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivityForResult(intent, 2);
				}
			}
		});
	}

	/**
	 * 显示选择图片弹出框方法
	 */
	public void InitPopupWindow() {
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		pop = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// PopupWindow needs a background drawable for outside touches to dismiss it.
		pop.setBackgroundDrawable(new ColorDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		// Tapping the popup's empty background area also closes it.
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		// All three buttons are handled by this activity's onClick.
		bt1.setOnClickListener(this);
		bt2.setOnClickListener(this);
		bt3.setOnClickListener(this);
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pop.dismiss();
			}
		});
		pop.setAnimationStyle(R.style.AnimationPreview);
		pop.update();
		pop.setTouchable(true);
		pop.setFocusable(true);
		pop.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 选择图片按钮文件选择方法
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.item_popupwindows_camera) {
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// A new file per shot; EXTRA_OUTPUT makes the camera app write the full image to this
			// path.
			tempfile = new File(
					Utils.image_path + System.currentTimeMillis()
							+ "temp.jpeg");
			Uri uri = Uri.fromFile(tempfile);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
			pop.dismiss();
		}
		if (v.getId() == R.id.item_popupwindows_Photo) {
			pop.dismiss();
			Intent intent = new Intent(PersonRecordPhotoActivity.this,
					PhotoAlbumActivity.class);
			startActivityForResult(intent, PICK_PICTURE);
		}
		if (v.getId() == R.id.item_popupwindows_cancel) {
			pop.dismiss();
		}
	}

	/**
	 * 处理拍照和相册选择返回后刷新界面方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful shot is appended to the shared list by path, then computeImages rewrites
		// every slot and the grid redraws.
		if (resultCode == RESULT_OK && requestCode == TAKE_PICTURE) {
			if(tempfile == null){
				Toast.makeText(PersonRecordPhotoActivity.this, "拍照失败，请重试", 500).show();
				return;
			}
			ImageItem object = new ImageItem();
			object.setImagePath(tempfile.getAbsolutePath());
			object.setSelected(false);
			Bimp.tempSelectBitmap.add(object);
			if(adapter!=null){
				adapter.computeImages();
				adapter.notifyDataSetChanged();
			}
			
		}
		// The album screen returns result code 2; the list is not changed here, only the slot
		// files and the grid are refreshed.
		if (resultCode == 2 && requestCode == PICK_PICTURE) {
			if(adapter!=null){
				adapter.computeImages();
				adapter.notifyDataSetChanged();
			}
		}

	}
	
	/**
	 * Overwrites upfile with bit as a JPEG at quality 80; if either argument is null nothing is
	 * written and the file keeps its old content.
	 */
	public void dealwithImages(File upfile, Bitmap bit){
		if(upfile!= null && bit != null){
			OutputStream fileout = null;
			try {
				fileout = new FileOutputStream(upfile);
				bit.compress(Bitmap.CompressFormat.JPEG, 80, fileout);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fileout != null) {
					try {
						fileout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 图片网格适配器
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Number of grid cells shown; it starts at 1 so an empty list still shows the "add" cell.
		 */
		int current_count = 1;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Re-encodes the first nine list entries into their slots and sets the cell count. For
		 * example, 3 images give current_count 4 (three pictures plus "add"); 8 or more give 9.
		 */
		public void computeImages(){
			int count = Bimp.tempSelectBitmap.size();
			if(count >= 9){
				count = 9;
			}
			for(int i = 0; i < count; i++){
				Bitmap bit = Bimp.tempSelectBitmap.get(i).getBitmap();
				dealwithImages(ImgFiles[i], bit);
			}
			current_count = count + 1;
			if(current_count >= 9){
				current_count = 9;
			}
		}
		
		@Override
		public int getCount() {
			return current_count<=9?current_count:9;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The last cell shows the "add" icon unless it sits at index 8; with nine images index
			// 8 shows the ninth picture, while with eight images it falls through and still gets
			// the icon, because 8 is not below the list size.
			if(position == getCount() - 1 && position != 8){
				holder.image.setImageBitmap(bimap);
			}else{
				if(position >= Bimp.tempSelectBitmap.size()){
					holder.image.setImageBitmap(bimap);
				}else{
					Bitmap tempbit = Bimp.tempSelectBitmap.get(position).getBitmap();
					if(tempbit != null){
						holder.image.setImageBitmap(tempbit);
					}else{
						holder.image.setImageBitmap(bimap);
					}
				}
			}
			
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}
	}

	@Override
	protected void onDestroy() {
		
		// Removes the nine slot files, then resets the shared Bimp state so the selection does not
		// carry over to the next screen that uses it.
		for(int i = 0; i < 9; i++){
			if(ImgFiles[i] != null){
				ImgFiles[i].delete();
			}
		}
		if(Bimp.tempSelectBitmap != null){
			Bimp.tempSelectBitmap.clear();
		}
		Bimp.max = 0;
		super.onDestroy();

	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key saves the draft the same way the title back button does, then the
		// default handling closes the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			String content = etPostsContent.getText().toString();
			if(!TextUtils.isEmpty(content)){
				Utils.addToPreference(this, "preload", 
						new String[] {"record_content"}, 
						new String[]{content});
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 设置EditText输入限制
	 */
	private TextWatcher TextWather = new TextWatcher() {
		// 输入文字之前状态
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// 输入文字之后状态
		@Override
		public void afterTextChanged(Editable s) {
			
		}

		// 输入文字时的状态，会被多次执行
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			// Text longer than 140 characters is cut to its first 140 and the cursor moved to the
			// end; the setText call runs this method again, but at exactly 140 characters it does
			// nothing.
			int length = s.length(); 
			if(length > 140){
				String  custStr = s.subSequence(0, 140).toString();
				if(custStr != s){
					etPostsContent.setText(custStr);
					Editable edit = etPostsContent.getText();
					etPostsContent.setSelection(edit.length());
				}
			}
			
			return;
		}
	};
}
