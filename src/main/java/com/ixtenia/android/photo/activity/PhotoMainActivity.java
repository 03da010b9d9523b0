package com.ixtenia.android.photo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.photo.util.Bimp;
import com.ixtenia.android.speak.FileUtils;
import com.ixtenia.android.speak.PhotoActivity;
import com.ixtenia.android.speak.adapter.GridAdapter;
import com.ixtenia.android.utils.CrashHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发表帖子: 标题、内容和从相册选的图片, 发到话题 classifyId 下。
 * 发送成功返回 21, 话题的帖子列表(SpeakCommunicationActivity)据此重新加载。
 */
public class PhotoMainActivity extends BaseActivity implements View.OnClickListener {
	/** 相册这一次还能选的图片数(一帖最多 9 张), PhotoShowAllPhoto 按它限制 */
	public static int num = 9;
	private static final int PICK_PICTURE = 2;

	private EditText etPostsTitle;
	private EditText etPostsContent;
	private GridView gvPostsImg;
	private GridAdapter adapter;
	private List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
	private int classifyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.speek_posts);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		classifyId = getIntent().getIntExtra("classifyId", 0);
		TextView title_desc = (TextView) findViewById(R.id.title_desc);
		ImageView title_back = (ImageView) findViewById(R.id.title_back);
		TextView title_opera = (TextView) findViewById(R.id.title_opera);
		title_desc.setText(R.string.speek_sent_posts);
		title_back.setImageResource(R.drawable.title_back_red);
		title_opera.setText(R.string.posts_add_ok);
		title_opera.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
		title_opera.setOnClickListener(this);
		etPostsTitle = (EditText) findViewById(R.id.etPostsTitle);
		etPostsContent = (EditText) findViewById(R.id.etPostsContent);
		gvPostsImg = (GridView) findViewById(R.id.gvPostsImg);
		adapter = new GridAdapter(this);
		adapter.setData(mBitmaps);
		gvPostsImg.setAdapter(adapter);
		gvPostsImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 最后一格是"添加图片"
				if (position == mBitmaps.size() && mBitmaps.size() < 9) {
					num = 9 - mBitmaps.size();
					Bimp.tempSelectBitmap.clear();
					startActivityForResult(new Intent(PhotoMainActivity.this, PhotoAlbumActivity.class), PICK_PICTURE);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 相册选好的图片存到 FileUtils.SDPATH, 发帖时按文件上传
		if (resultCode == PICK_PICTURE) {
			for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
				Bitmap bm = Bimp.tempSelectBitmap.get(i).getBitmap();
				FileUtils.saveBitmap(bm, System.currentTimeMillis() + "_" + i);
				PhotoActivity.bitmap.add(bm);
				mBitmaps.add(bm);
			}
			Bimp.tempSelectBitmap.clear();
			adapter.setData(mBitmaps);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_opera:
			String title = etPostsTitle.getText().toString().trim();
			String content = etPostsContent.getText().toString().trim();
			if (title.equals("") || content.equals("")) {
				Toast.makeText(this, "标题或内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			v.setEnabled(false);
			HashMap<String, String> imageMap = new HashMap<String, String>();
			File[] files = new File(FileUtils.SDPATH).listFiles();
			if (files != null) {
				Arrays.sort(files);
				for (int i = 0; i < files.length; i++) {
					imageMap.put("upfile" + (i + 1), files[i].getAbsolutePath());
				}
			}
			Map<String, String> param = new HashMap<String, String>();
			param.put("__session", getSession());
			param.put("classify_id", classifyId + "");
			param.put("title", title);
			param.put("content", content);
			httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
				@Override
				public void onSuccess(int statusCode, int code, String data) {
					v.setEnabled(true);
					int returnCode = -1;
					try {
						returnCode = new JSONObject(data).getInt("code");
					} catch (Exception e) {
						CrashHandler.trackLog(e);
					}
					if (returnCode == 0) {
						Toast.makeText(PhotoMainActivity.this, "发送成功！", Toast.LENGTH_SHORT).show();
						setResult(21);
						finish();
					} else {
						Toast.makeText(PhotoMainActivity.this, "呃...发送失败，请重试！", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int statusCode, int code) {
				}

				@Override
				public void onNetWorkError(int statusCode, int code, String data) {
				}

				@Override
				public void onCodeError(int statusCode, int code) {
				}
			});
			httpInteractive.goUpfiles(imageMap, param,
					HttpInteractive.serverUrl("https://api.community-app.example/community/addcommunity"));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		FileUtils.deleteDir(FileUtils.SDPATH);
		PhotoActivity.bitmap.clear();
		super.onDestroy();
	}
}
