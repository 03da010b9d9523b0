/*
 * Lets the user write a post with up to nine cropped photos and upload it with its text. Tapping
 * the grid cell after the last picture opens a picker, and each picked image goes through
 * startPhotoZoom, which queues its target path in the static drr list before the crop starts. A
 * successful crop loads that path, keeps the raw bitmap in PhotoActivity.bitmap and a framed copy
 * in mBitmaps for the grid. Sending renumbers the files in FileUtils.SDPATH and uploads them with
 * the form fields. The static lists stay filled across screens until onDestroy clears them.
 */
package com.ixtenia.android.speek;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.PopupWindows;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.photo.util.FileUtils;
import com.ixtenia.android.speak.PhotoActivity;
import com.ixtenia.android.speek.adapter.GridAdapter;
import com.ixtenia.android.utils.BitmpUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发表帖子
 * 
 */
public class SpeekPostsActivity extends Activity implements OnClickListener {
	private EditText etPostsTitle;
	private EditText etPostsContent;
	private GridView gvPostsImg;
	private GridAdapter adapter;

	public static final int TAKE_PICTURE = 0;
	public static final int RESULT_LOAD_IMAGE = 1;//关于相册照片获取 
	public static final int CUT_PHOTO_REQUEST_CODE = 2;
	public static final int SELECTIMG_SEARCH=3;
	
	/**
	 * Framed copies shown in the grid; each is added together with its raw bitmap in
	 * PhotoActivity.bitmap, so index n means the same photo in both lists.
	 */
	public List<Bitmap> mBitmaps = new ArrayList<Bitmap>();

	private HttpInteractive httpInstance;

	Intent fromIntent;
	private int classifyId;

	private TextView title_desc;
	private ImageView title_back;
	private TextView title_opera;
	/**
	 * Paths of cropped images, one appended before each crop and dropped again if the crop is
	 * cancelled; its size caps picking at nine in onActivityResult.
	 */
	public static List<String> drr = new ArrayList<String>();
	/**
	 * Number used as the file name of the next crop; it rises only after a successful crop, so a
	 * cancelled crop's name is reused.
	 */
	public static int photoFlag = 1;
	/** 一帖最多的图片数, 相册(PhotoAlbumActivity、PhotoShowAllPhoto)按它限制勾选 */
	public static int num = 9;
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initVariable must run first, because requestWindowFeature has to come before
		// setContentView and initView reads visitType.
		initVariable();
		initView();
		initListener();
		initData();
	}

	private void initVariable() {
		// 加载自定义的title
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		httpInstance = HttpInteractive.getInstance(this);
		fromIntent = getIntent();
		classifyId = this.fromIntent.getExtras().getInt("classifyId");
		adapter = new GridAdapter(this);
		// visit_type 1 means a post without a title; any other value, or none, keeps the title
		// row.
		visitType=getIntent().getIntExtra("visit_type", 0);

	}
	int visitType=0;
	private LinearLayout etPostsTitle_layout;//帖子标题栏

	private void initView() {
		setContentView(R.layout.speek_posts);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_opera = (TextView) findViewById(R.id.title_opera);
		title_desc.setText(R.string.speek_sent_posts);
		title_back.setImageResource(R.drawable.left_return_btn);
		title_opera.setText(R.string.posts_add_ok);
		title_opera.setVisibility(View.VISIBLE);
		
		etPostsTitle_layout=(LinearLayout) findViewById(R.id.etPostsTitle_layout);
		// With visitType 1 etPostsTitle stays null, which is why onClick checks visitType before
		// reading the title.
		if(visitType==1){
			etPostsTitle_layout.setVisibility(View.GONE);
		}else{
			etPostsTitle = (EditText) findViewById(R.id.etPostsTitle);
			
		}
		etPostsContent = (EditText) findViewById(R.id.etPostsContent);
		gvPostsImg = (GridView) findViewById(R.id.gvPostsImg);
		gvPostsImg.setAdapter(adapter);

	}

	private void initListener() {
		title_back.setOnClickListener(this);
		title_opera.setOnClickListener(this);
		gvPostsImg.setOnItemClickListener(new ItemClickListener());
	}
	/**
	 * 点击选中图片的点击事件
	 *
	 */
	class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
	        // Hides the keyboard before opening the picker popup or the full-size preview.
	        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
			// The cell just past the last picture opens the picker; with 2 pictures, position 2
			// opens it, while positions 0 and 1 open PhotoActivity with that index as "ID".
			if (position == mBitmaps.size()) {
				String sdcardState=Environment.getExternalStorageState();
				if(Environment.MEDIA_MOUNTED.equals(sdcardState)){
					new PopupWindows(SpeekPostsActivity.this, gvPostsImg,-1);	
				}else{
					Toast.makeText(getApplicationContext(), "sdcard已拔出，不能选择照片", Toast.LENGTH_SHORT).show();
				}
				
			} else {
				Intent intent = new Intent(SpeekPostsActivity.this,
						PhotoActivity.class);
				intent.putExtra("ID", position);
				startActivity(intent);
			}

		}

	}

	private void initData() {
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_opera:
			String title = visitType == 1 ? "" : etPostsTitle.getText().toString().trim();
			String content = etPostsContent.getText().toString().trim();
			// Uses non-short-circuit |, so both fields are checked, and either one being empty
			// blocks sending; with visit_type 1 there is no title row, so only the content is checked.
			if (((visitType != 1 && title.equals("")) | content.equals(""))) {
				Toast.makeText(this, "标题或内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// Stays disabled until one of the four callbacks below re-enables it, so a second
				// tap cannot start a second upload.
				v.setEnabled(false);
				String rootSd = FileUtils.SDPATH;
				// Renumbers the files in SDPATH before the map is built, so the nth photo by number
				// becomes n.JPEG. With 3 bitmaps the map is upfile1→SDPATH1.JPEG …
				// upfile3→SDPATH3.JPEG.
				updatePicName();
				HashMap<String, String>  imageMap = new HashMap<String, String>();
				// One entry per successful crop, so the field names run upfile1 to upfileN with no
				// gaps.
				int count=PhotoActivity.bitmap.size();
				for(int i=0;i<count;i++){
					imageMap.put("upfile"+(i+1), rootSd+(i+1)+".JPEG");
				}

				final String url = HttpInteractive.serverUrl("https://api.community-app.example/community/addcommunity");
				Map<String, String> param = new HashMap<String, String>();
				String session = UserInfoUtils.get(this).getSession();
				param.put("__session", session);
				param.put("classify_id", classifyId + "");
				param.put("title", title);
				param.put("content", content);
				// The listener lives on the shared HttpInteractive instance and must be set before
				// goUpfiles starts the upload.
				httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

					@Override
					public void onSuccess(int statusCode, int code,
							String data) {

						Toast.makeText(SpeekPostsActivity.this,
								"发送成功！", Toast.LENGTH_SHORT).show();
						v.setEnabled(true);
						Intent intent=new Intent(getApplicationContext(),SpeekCommunicationActivity.class);
						// Result code 21 tells the caller that the post was sent.
						setResult(21, intent);

						finish();

					}

					@Override
					public void onNetWorkError(int statusCode, int code,
							String data) {
						Toast.makeText(SpeekPostsActivity.this,
								"呃...发送失败，请重试！", Toast.LENGTH_SHORT)
								.show();
						v.setEnabled(true);

					}

					@Override
					public void onFailure(int statusCode, int code) {

						Toast.makeText(SpeekPostsActivity.this,
								"呃...发送失败，请重试！", Toast.LENGTH_SHORT)
								.show();
						v.setEnabled(true);
					}

					@Override
					public void onCodeError(int statusCode, int code) {
						Toast.makeText(SpeekPostsActivity.this,
								"呃...发送失败，请重试！", Toast.LENGTH_SHORT)
								.show();
						v.setEnabled(true);

					}
				});
				httpInstance.goUpfiles(imageMap, param, url);
			}
			break;
		}
	}
	private void updatePicName()
	{
		File files=new File(FileUtils.SDPATH);
		if (files.exists()) {
			// 按图片编号排序，第 n 张改名为 n.JPEG，不会覆盖别的图片
			File[] fs = FileUtils.listByNumber(files);
			for (int i = 0; i < fs.length; i++) {
				File oldfile = fs[i];
				// The index, not the old name, sets the new name; files numbered 2 and 5 become
				// 1.JPEG and 2.JPEG.
				File newfile = new File(FileUtils.SDPATH+(i + 1) + ".JPEG");
                oldfile.renameTo(newfile);
			}
		}
	}
	
	/**
	 * Prepares a camera intent whose output is a time-named file under tempImage; with no mounted
	 * card no output path is set and photoUri keeps its old value.
	 */
	public void photo() {
		try {
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String sdcardState = Environment.getExternalStorageState();
			String sdcardPathDir = Environment.getExternalStorageDirectory().getPath() + "/tempImage/";
			File file = null;
			if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
				// 有sd卡，是否有tempImage文件夹
				File fileDir = new File(sdcardPathDir);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				file = new File(sdcardPathDir +System.currentTimeMillis()
						+ ".JPEG");
			}
			if (file != null) {
				photoUri = Uri.fromFile(file);
				 openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PICTURE:
			// -1 is RESULT_OK; the drr size check stops a tenth photo from being cropped.
			if (drr.size() < 9 && resultCode == -1 && data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					this.startPhotoZoom(uri); // 裁剪图片
				}
			}
			break;
		case RESULT_LOAD_IMAGE:
			if (drr.size() < 9 && resultCode == -1 && data != null) {
				Uri uri = data.getData();
				if (uri != null) {

				
					this.startPhotoZoom(uri); // 裁剪图片
				}
			}
			break;
		case CUT_PHOTO_REQUEST_CODE:
			if (resultCode == RESULT_OK && data != null) {
				// Reads the path that startPhotoZoom queued last, since the crop returns no data
				// of its own.
				Bitmap bitmap = BitmpUtil.getLoacalBitmap(drr.get(drr.size() - 1));
				PhotoActivity.bitmap.add(bitmap);
				bitmap=BitmpUtil.createFramedPhoto(480, 480, bitmap, 10);
				mBitmaps.add(bitmap);
				adapter.setData(mBitmaps);

				adapter.notifyDataSetChanged();
				
				photoFlag++;
			} else if (resultCode != RESULT_OK && !drr.isEmpty()) {
				drr.remove(drr.size() - 1);
			}
			break;
		}
	}

	/**
	 * 图片裁剪
	 * 
	 * @param uri
	 */
	@SuppressLint({ "SimpleDateFormat", "SdCardPath" })
	private void startPhotoZoom(Uri uri) {
		try {

			String address = photoFlag + "";
			if (!FileUtils.isFileExist("")) {
				FileUtils.createSDDir("");
			}
			// Queued before the crop starts so the result handler knows which file to load.
			drr.add(FileUtils.SDPATH + address + ".JPEG");
			Uri imageUri = Uri.parse("file:///sdcard/formats/" + address
					+ ".JPEG");// 图片路径
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// A 1:1 aspect ratio with a 540 by 540 output gives square pictures.
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 540);
			intent.putExtra("outputY", 540);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", false); // no face
														// detection
			intent.putExtra("return-data", false);
			startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
		} catch (IOException e) {
			
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		// Deletes the working folders, recycles every bitmap and then empties the static lists, so
		// the next post starts with no leftover photos or paths.
		FileUtils.deleteDir(FileUtils.SDPATH);
		FileUtils.deleteDir(FileUtils.SDPATH1);
		for (int i = 0; i < mBitmaps.size(); i++) {
			mBitmaps.get(i).recycle();
		}
		for (int i = 0; i < PhotoActivity.bitmap.size(); i++) {
			PhotoActivity.bitmap.get(i).recycle();
		}
		PhotoActivity.bitmap.clear();
		mBitmaps.clear();
		drr.clear();
		super.onDestroy();
	}
}
