/*
 * Shows the web page for a home banner: the URL comes from the "htmlUrl" extra and is loaded in a
 * WebView under a custom title bar with empty title text. One progress dialog is created with the
 * views, shown when each page starts loading and dismissed when it finishes or fails, and a load
 * error reveals tvLoadError. Back from the title bar or the hardware key finishes with result code
 * 20. onClick also has a title_ext branch that opens ShareDialog and passes the page URL itself,
 * rather than a hashed id, to gotoWxShare.
 */
package com.ixtenia.android.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.customview.CustomDialog;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.customview.ShareDialog;
import com.ixtenia.android.utils.Utils;
import com.ixtenia.android.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class HomeBannerInfoActivity extends Activity implements View.OnClickListener {
	
	private WebView wvArticle;
	private ImageView title_back;
	private TextView title_desc;
	private String htmlUrl;
	/**
	 * A single dialog is reused for every page load instead of a new one being created each time.
	 */
	private CustomeredProgressDialog pdialog;
	private TextView tvLoadError;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature in initVariable must come before setContentView in initView, and
        // listeners need the views found there.
        initVariable();
        initView();
        initListener();
        initData();
    }
    
    private void initVariable() {
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);   //自定义标题,这一句必须写在setContentView方法之前
    	// htmlUrl is the only extra read here; getExtras() must not be null.
    	htmlUrl=this.getIntent().getExtras().getString("htmlUrl");
    }

	private void initView() {
		setContentView(R.layout.home_article_detail);
		wvArticle=(WebView) findViewById(R.id.wvArticle);
	    
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		title_desc=(TextView)findViewById(R.id.title_desc);
		title_back=(ImageView)findViewById(R.id.title_back);
		tvLoadError=(TextView) findViewById(R.id.tvLoadError);
		// The title is left blank because no caption is passed for banners.
		title_desc.setText("");
		title_back.setImageResource(R.drawable.left_return_btn);
		pdialog = new CustomeredProgressDialog(this);
	}

	private void initListener() {
		title_back.setOnClickListener(this);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initData() {
		WebSettings webSettings = wvArticle.getSettings();  
		// 设置与Js交互的权限  
		webSettings.setJavaScriptEnabled(true);  
		// 设置允许访问文件  
		webSettings.setAllowFileAccess(true);  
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
			setResult(20, backIntent);
			finish();
			break;
		case R.id.title_ext:
			 
			 ShareDialog shareDialog=new ShareDialog(this);
			 shareDialog.setOnSelectListener(new ShareDialog.OnSelectListener() {
				
				public void OnSelectChange(View v, int flag) {
					 if(flag==0){
						 // The page URL is shared directly, so the shared link is the same address
						 // loaded in the WebView.
						 gotoWxShare(htmlUrl,0);
	        	   }
	        	   if(flag==1){
	        		 gotoWxShare(htmlUrl,1);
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
			    final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
			    api.registerApp("YOUR_WX_APP_ID");

			    if( !Utils.isWXAppInstalledAndSupported(this,api) ) {            
			        CustomDialog disCustomDialog = new CustomDialog(this);          
			        disCustomDialog.setTitle(getResources().getString(R.string.home_nowx_notice));
			        disCustomDialog.show();
			    } else {
			       
			        Intent wxInent = new Intent(this, WXEntryActivity.class);
			        Bundle bundle = new Bundle();
			        // Only the URL and the flag are passed; WXEntryActivity gets no title or
			        // description from this screen.
			        bundle.putString("WX_WEB", url);
			        bundle.putInt("WX_FLAG", flag);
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
			// False leaves every key to default handling; finish has already been called for back.
			return false;
		}
	 
	 private class webViewClient extends WebViewClient {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shown on each page start, including redirects, and safe to repeat because the
				// same dialog instance is shown again.
				pdialog.show();
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				if(pdialog!=null)
					pdialog.dismiss();
			}
			@Override
			public void onReceivedError(WebView mWebView, int errorCode,String description, String fallingUrl){
				if(pdialog!=null)
					pdialog.dismiss();
				// Stays visible after a later successful load, since nothing hides it.
				tvLoadError.setVisibility(View.VISIBLE);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				view.loadUrl(url);  
				return true; //表示当前WebView可以处理打开新网页的请求，不用借助系统浏览器 
			}
			  
		} 
	 
		/**
		 * Only calls super; unlike the article screen, no analytics session is recorded here.
		 */
		@Override
		public void onResume() {
			super.onResume();
		}

		@Override
		public void onPause() {
			super.onPause();
		}

}
