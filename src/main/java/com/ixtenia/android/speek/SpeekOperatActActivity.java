/*
 * Shows a campaign web page whose URL arrives in the intent extra "operaUrl", set by the community
 * page's banner click. The WebView runs JavaScript, has file and content access turned off and
 * offers zoom controls. Links open inside the same WebView, and the title bar's back image closes
 * the screen.
 */
package com.ixtenia.android.speek;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.R;

/**  
 *   
 * 类描述： 爱聊运营活动详情
 *  
 */
public class SpeekOperatActActivity extends Activity implements View.OnClickListener {

	private TextView title_desc;
	private ImageView title_back;
	
	private WebView operaWebview;
	
	/**
	 * May be null if the intent carries no "operaUrl" string; initData then loads an empty string.
	 */
	private String urlString;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initVariable();
		
		initView();
		
		initListener();
		
		initData();
	}

	private void initVariable(){
		
		// Must be requested before setContentView, which runs later in initView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		urlString = getIntent().getExtras().getString("operaUrl");
	}
	
	private void initView(){
		
		setContentView(R.layout.speek_operat_act);
		//设置标题的布局
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        
        title_desc = (TextView)findViewById(R.id.title_desc);
		title_back = (ImageView)findViewById(R.id.title_back);
		
		title_desc.setText(R.string.speek_activity);//"活动详情"
		title_back.setImageResource(R.drawable.left_return_btn);
		
		operaWebview = (WebView)findViewById(R.id.operaWebview);
	}

	private void initListener(){
		
		title_back.setOnClickListener(this);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initData(){
		
		/**运营活动详情*/
		WebSettings webSettings = operaWebview.getSettings();
		// JavaScript runs, while file and content URLs stay blocked and built-in zoom controls are
		// shown.
		webSettings.setJavaScriptEnabled(true);  
		webSettings.setAllowFileAccess(false); 
		webSettings.setAllowContentAccess(false);
		webSettings.setBuiltInZoomControls(true);
		operaWebview.loadUrl(urlString != null ? urlString : "");
		
		// The client is set after loadUrl, so it handles later link navigations from the loaded
		// page.
		operaWebview.setWebViewClient(new webViewClient ());      
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
			case R.id.title_back:
				
				finish();
			break;

		default:
			break;
		}
	}

	//Web视图
    private class webViewClient extends WebViewClient {
	           /**
	            * Loading the URL here and returning true keeps every clicked link inside this
	            * WebView rather than handing it to another app.
	            */
	           @Override
	           public boolean shouldOverrideUrlLoading(WebView view, String url) {
		           view.loadUrl(url);
		           return true;
	           }
	 }
	
}
