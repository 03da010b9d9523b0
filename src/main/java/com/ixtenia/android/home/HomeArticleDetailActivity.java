/*
 * Shows an article web page in a WebView under a custom title bar and lets the user share it to
 * the WX app. Intent extras set the URL, the title text, whether a "more articles" button appears,
 * and the data used for sharing. The share button hashes the article id into a share URL and opens
 * ShareDialog; choice 0 or 1 goes through gotoWxShare, which launches WXEntryActivity with the
 * URL, flag, title and description. Both the title back button and the hardware back key finish
 * with result code 20, and the WebView client shows a progress dialog while each page loads.
 */
package com.ixtenia.android.home;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.TextView;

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

public class HomeArticleDetailActivity extends Activity implements View.OnClickListener{
	
	private WebView wvArticle;
	private ImageView title_back;
	private TextView title_desc;
	private TextView title_opera,title_ext;
	private String htmlUrl;
	/**
	 * enterType chooses the title: 1, 2 and 3 select fixed strings and any other value selects the
	 * default article title; only 2 adds the more-articles button.
	 */
	private int enterType,articelId;
	private TextView tvLoadError;
	private int mamOrDad;
	private String articelDes,articelTitle;
	
	ProgressDialog progressDialog;
	
    /**
     * The order matters: initVariable must run first because requestWindowFeature has to precede
     * setContentView in initView, and initListener needs the views that initView finds.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        initVariable();
        initView();
        initListener();
        initData();
    }
    
    private void initVariable() {
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);   //自定义标题,这一句必须写在setContentView方法之前
    	// getExtras() returns null when the intent has no extras, so callers must always start
    	// this activity with a bundle.
    	enterType=this.getIntent().getExtras().getInt("enterType");
    	htmlUrl=this.getIntent().getExtras().getString("htmlUrl");
    	// A missing article id becomes 0, and the share hash is then computed from 0.
    	articelId=this.getIntent().getExtras().getInt("articel_id", 0);
    	mamOrDad=this.getIntent().getExtras().getInt("mamOrDad");
    	articelDes=getIntent().getExtras().getString("articelDes");
    	articelTitle=getIntent().getExtras().getString("articelTitle");
    }

	private void initView() {
		setContentView(R.layout.home_article_detail);
		wvArticle=(WebView) findViewById(R.id.wvArticle);
	    
		// Applied after setContentView so the custom_title layout is inflated before its title
		// views are looked up.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		title_desc=(TextView)findViewById(R.id.title_desc);
		title_back=(ImageView)findViewById(R.id.title_back);
		title_opera=(TextView)findViewById(R.id.title_opera);
		title_ext=(TextView)findViewById(R.id.title_ext);
		title_opera.setVisibility(View.VISIBLE);
		title_opera.setOnClickListener(this);
		title_opera.setBackgroundResource(R.drawable.articel_share_bg);
		tvLoadError=(TextView) findViewById(R.id.tvLoadError);
		// For enterType 2 the extra button gets a 40dp right margin and, in initListener, its
		// click handler opening HomeMoreArticleActivity with mamOrDad.
		if(enterType==1){
			title_desc.setText(R.string.home_linkread2);
		}else if(enterType==2){
			title_desc.setText(R.string.home_read_recommend);
			title_ext.setVisibility(View.VISIBLE);
			title_ext.setBackgroundResource(R.drawable.articel_more_bg);
			LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			param.rightMargin=Utils.dip2px(this, 40.0f);
			title_ext.setLayoutParams(param);
		}else if (enterType==3){
			title_desc.setText(getResources().getString(R.string.home_read_recommend));
		}else{
			title_desc.setText(getResources().getString(R.string.home_article_read));
		}
		title_back.setImageResource(R.drawable.left_return_btn);
	}

	private void initListener() {
		title_back.setOnClickListener(this);
		if(enterType==2){
			title_ext.setOnClickListener(this);
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initData() {
		WebSettings webSettings = wvArticle.getSettings();  
		// 设置与Js交互的权限  
		webSettings.setJavaScriptEnabled(true);  
		// 设置允许访问文件  
		webSettings.setAllowFileAccess(true);  
		// JavaScript and file access are on, but pages loaded from file URLs may not read other
		// files or other origins.
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setBuiltInZoomControls(true);
		wvArticle.loadUrl(htmlUrl);  
		wvArticle.setWebViewClient(new webViewClient ());  
	}

	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.title_back:
			Intent backIntent = new Intent();
			// Result code 20 with an empty intent is what the caller receives from both back
			// paths.
			setResult(20, backIntent);
			finish();
			break;
		case R.id.title_ext:
			 Intent intent=new Intent(this, HomeMoreArticleActivity.class);
			 intent.putExtra("mamOrDad", mamOrDad);
			 this.startActivity(intent);
			break;
		case R.id.title_opera:
			HttpInteractive httpInstance = HttpInteractive.getInstance(this);
			 // The share id is the MD5 of the article id with a fixed suffix appended, and
			 // serverUrl builds the final address from it.
			 String md5Id = httpInstance.md5(articelId + "YOUR_SHARE_SALT");
			 final String shareUrl = HttpInteractive.serverUrl("http://api.momapp.example/v1/article/share?unid=" + md5Id);
			 ShareDialog shareDialog=new ShareDialog(this);
			 shareDialog.setOnSelectListener(new ShareDialog.OnSelectListener() {
				
				// Only flags 0 and 1 lead to a share; any other value is ignored.
				public void OnSelectChange(View v, int flag) {
					 if(flag==0){
						 gotoWxShare(shareUrl,0);
	        	   }
	        	   if(flag==1){
	        		 gotoWxShare(shareUrl,1);
	        	   }
				}
			});
			 shareDialog.show();
			break;

		default:
			break;
		}
	}
	
	public void gotoWxShare(String url,int flag) {
		   
		   if( url != null) {
			    // The API object is created and registered before the install check because that
			    // check needs it.
			    final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
			    api.registerApp("YOUR_WX_APP_ID");

			    // When the check fails, a notice dialog is shown and no share activity starts.
			    if( !Utils.isWXAppInstalledAndSupported(this,api) ) {            
			        CustomDialog disCustomDialog = new CustomDialog(this);          
			        disCustomDialog.setTitle(getResources().getString(R.string.home_nowx_notice));
			        disCustomDialog.show();
			    } else {
			       
			        Intent wxInent = new Intent(this, WXEntryActivity.class);
			        Bundle bundle = new Bundle();
			        bundle.putString("WX_WEB", url);
			        bundle.putInt("WX_FLAG", flag);
			        // Title and description are read again from the intent so WXEntryActivity gets
			        // the values the caller passed.
			        articelDes=getIntent().getExtras().getString("articelDes");
			    	articelTitle=getIntent().getExtras().getString("articelTitle");
			    	bundle.putString("articelDes", articelDes);
			    	bundle.putString("articelTitle", articelTitle);
			        wxInent.putExtras(bundle);
			        startActivity(wxInent);
			    }
		   }
		  
	}
	
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent backIntent = new Intent();
				setResult(20, backIntent);
				finish();
			}
			// Returning false leaves every key unhandled here, so other keys keep their default
			// behaviour; back has already called finish.
			return false;
		}
	 
	 private class webViewClient extends WebViewClient {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Dismissing the previous dialog keeps redirects, which start a new page, from
				// stacking dialogs.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog=CustomeredProgressDialog.createDialog(new Handler(), HomeArticleDetailActivity.this, true);
			}

			

			@Override
			public void onPageFinished(WebView view, String url) {
				// Dismisses whichever dialog onPageStarted created most recently.
				progressDialog.dismiss();
			}


			@Override
			public void onReceivedError(WebView mWebView, int errorCode,String description, String fallingUrl){
				progressDialog.dismiss();
				// The error text is made visible but never hidden again, even when a later page
				// loads.
				tvLoadError.setVisibility(View.VISIBLE);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				view.loadUrl(url);  
				return true; //表示当前WebView可以处理打开新网页的请求，不用借助系统浏览器 
			}
			  
		} 

		@Override
		public void onResume() {
			super.onResume();
			// Umeng analytics needs onResume and onPause paired in every activity to measure its
			// sessions.
			MobclickAgent.onResume(this);
		}

		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}

}
