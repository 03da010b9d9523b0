/*
 * Displays an article web page in a WebView and lets the user share it to WeChat friends or
 * moments. The intent extras read in initVariable set the title text and decide whether a "more
 * articles" button appears (enterType 2). They also supply the page URL and the article id,
 * description and title used for sharing. A progress dialog created at the end of onCreate is
 * dismissed by the WebViewClient when a page finishes or fails; on failure a restart panel
 * replaces the WebView, and tapping it reloads the page. Leaving by the back arrow or the back key
 * sets result code 20 before finishing.
 */
package com.ixtenia.android.home.navigation;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.customview.CustomDialog;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.customview.ShareDialog;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.utils.Utils;
import com.ixtenia.android.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

/**
 * 宝宝阅读详情
 */
public class HomeArticleDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView title_desc, title_ext, tvLoadError;
	private ImageView title_back, title_img_oper;
	private WebView wvArticle;
	/**
	 * Any value other than 1, 2 or 3 falls to the generic article title, including the 0 that
	 * getInt returns when the extra is missing.
	 */
	private int enterType;// 标示进入此活动的来源，有三个选项（1，2,3）
	private String htmlUrl;
	private RelativeLayout rl_restart;
	/**
	 * Dismissed in onPageFinished, in onReceivedError and in finish.
	 */
	ProgressDialog progressDialog;
	private int articelId, mamOrDad;
	private String articelDes, articelTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		initListener();
		initData();
		progressDialog = CustomeredProgressDialog.createDialog(new Handler(),
				this, true);

	}

	private void initVariable() {
		// Must run before setContentView in initView, which is why it sits in initVariable ahead
		// of it. The intent must carry extras, since every read here goes through getExtras().
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		enterType = getIntent().getExtras().getInt("enterType");
		htmlUrl = getIntent().getExtras().getString("htmlUrl");
		// Defaults to 0 when absent; the value is hashed into the share link id.
		articelId = getIntent().getExtras().getInt("articel_id", 0);
		mamOrDad = getIntent().getExtras().getInt("mamOrDad");
		articelDes = getIntent().getExtras().getString("articelDes");
		articelTitle = getIntent().getExtras().getString("articelTitle");
	}

	private void initView() {
		setContentView(R.layout.home_article_detail);
		wvArticle = (WebView) findViewById(R.id.wvArticle);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_img_oper = (ImageView) findViewById(R.id.title_img_oper);
		title_ext = (TextView) findViewById(R.id.title_ext);
		title_img_oper.setVisibility(View.VISIBLE);
		title_img_oper.setOnClickListener(this);
		title_img_oper.setImageResource(R.drawable.read_share);
		tvLoadError = (TextView) findViewById(R.id.tvLoadError);

		if (enterType == 1)
			title_desc.setText(R.string.home_linkread2);
		else if (enterType == 2) {
			title_desc.setText(R.string.home_read_recommend);
			title_ext.setVisibility(View.VISIBLE);
			title_ext.setBackgroundResource(R.drawable.articel_more_bg);
			// Enter type 2 also shows the extra title button with a 40 dp right margin, converted
			// to pixels by Utils.dip2px.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.rightMargin = Utils.dip2px(this, 40);
			title_ext.setLayoutParams(param);
		} else if (enterType == 3) {
			title_desc.setText(getResources().getString(
					R.string.home_read_recommend));
		} else {
			title_desc.setText(getResources().getString(
                    R.string.home_article_read));
		}
		title_back.setImageResource(R.drawable.title_back_red);
		rl_restart = (RelativeLayout) findViewById(R.id.rl_restart);

	}

	private void initListener() {
		title_back.setOnClickListener(this);
		// title_ext is only made visible for enter type 2, so it only gets a click handler in that
		// case.
		if (enterType == 2) {
			title_ext.setOnClickListener(this);
		}
		rl_restart.setOnClickListener(this);

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initData() {
		WebSettings webSettings = wvArticle.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		// Local file access is allowed, but pages loaded from file URLs may not read other files
		// or other origins.
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setBuiltInZoomControls(true); // 显示缩放按钮
		
		wvArticle.loadUrl(htmlUrl);
		// Every navigation goes through webViewClient, which keeps links inside this WebView and
		// drives the progress dialog and the error panel.
		wvArticle.setWebViewClient(new webViewClient());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			Intent backIntent = new Intent();
			// The caller receives result code 20 with an empty intent; onKeyDown sends the same
			// result for the back key.
			setResult(20, backIntent);
			finish();
			break;

		case R.id.title_ext:
			Intent intent = new Intent(this, HomeMoreArticleActivity.class);
			intent.putExtra("mamOrDad", mamOrDad);
			startActivity(intent);
			break;

		case R.id.title_img_oper:
			HttpInteractive httpInstance = HttpInteractive
					.getInstance(HomeArticleDetailActivity.this);
			// The share id is the MD5 of the article id joined with a fixed suffix, so the same
			// article always gives the same link; for example, id 42 hashes the string "42"
			// followed by the suffix.
			final String md5Id = httpInstance.md5(articelId + "SHARE_SALT_PLACEHOLDER");
			final String shareUrl = HttpInteractive.serverUrl("http://api.parenting-app.example/v1/article/share?unid="
					+ md5Id);
			ShareDialog dd = new ShareDialog(HomeArticleDetailActivity.this);
			// Flag values other than 0 and 1 are ignored.
			dd.setOnSelectListener(new ShareDialog.OnSelectListener() {
				@Override
				public void OnSelectChange(View v, int flag) {
					// 分享到朋友
					if (flag == 0) {
						gotoWxShare(shareUrl, 0);
					}
					// 分享到朋友圈
					if (flag == 1) {
						gotoWxShare(shareUrl, 1);
					}
				}
			});
			dd.show();
			break;
		case R.id.rl_restart:
			rl_restart.setVisibility(View.GONE);
			wvArticle.reload();
			wvArticle.setVisibility(View.VISIBLE);
			break;
		}

	}

	/**
	 * 打开分享到微信友人，朋友圈页面
	 * 
	 * @param wx_url
	 *            分享的网址链接
	 * @param flag
	 *            分享场景；0为分享到朋友，1分享到朋友圈
	 */
	public void gotoWxShare(String wx_url, int flag) {
		// A null URL does nothing. Otherwise the app is registered with the WeChat API. If WeChat
		// is missing or unsupported, a notice dialog is shown; if not, WXEntryActivity is started
		// with the URL, the scene flag, the description and the title under the keys WX_WEB,
		// WX_FLAG, articelDes and articelTitle.
		if (wx_url != null) {
			IWXAPI api = WXAPIFactory.createWXAPI(
					HomeArticleDetailActivity.this, "YOUR_WX_APP_ID", false);
			api.registerApp("YOUR_WX_APP_ID");
			if (!Utils.isWXAppInstalledAndSupported(
					HomeArticleDetailActivity.this, api)) {
				final CustomDialog disCustomDialog = new CustomDialog(
						HomeArticleDetailActivity.this);
				disCustomDialog.setTitle(getResources().getString(
						R.string.home_nowx_notice));
				disCustomDialog.show();

			} else {
				Intent wxInent = new Intent(HomeArticleDetailActivity.this,
						WXEntryActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("WX_WEB", wx_url);
				bundle.putInt("WX_FLAG", flag);
				// The description and title are read again from the launch intent, so the values
				// passed on are the ones the activity was started with.
				articelDes = getIntent().getExtras().getString("articelDes");
				articelTitle = getIntent().getExtras()
						.getString("articelTitle");

				bundle.putString("articelDes", articelDes);
				bundle.putString("articelTitle", articelTitle);

				wxInent.putExtras(bundle);
				startActivity(wxInent);
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with result 20, the same way as the title back arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent backIntent = new Intent();
			setResult(20, backIntent);
			finish();
		}
		return false;
	}

	private class webViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressDialog.dismiss();
		}

		@Override
		public void onReceivedError(WebView mWebView, int errorCode,
				String description, String fallingUrl) {

			progressDialog.dismiss();
			// On any load error the error text is hidden and the restart panel takes the WebView's
			// place; tapping the panel reverses this and reloads.
			tvLoadError.setVisibility(View.GONE);
			rl_restart.setVisibility(View.VISIBLE);
			wvArticle.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps followed links inside this WebView
			// instead of handing them to another app.
			view.loadUrl(url);
			return true;

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent session tracking is paired: onResume here and onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		// A dialog still showing when the activity closes would outlive its window, so it is
		// dismissed first; the null check covers finish running before the dialog exists.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		super.finish();
	}

}
