/*
 * Plays a media URL, passed in the "mediaUri" extra, inside a full-screen WebView. On back, it
 * reports whether the page signalled that the video finished. onCreate runs initVariable,
 * initView, initListener and initData in that order: the views must be looked up before listeners
 * are attached and before the URL is loaded. The page signals by triggering URL loads, which the
 * WebView client turns into command arrays for dealCmd. A load error swaps the WebView for a
 * restart panel, and tapping the panel reloads the page.
 */
package com.ixtenia.android.school;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.web.BaiCareWebViewClient;
import com.ixtenia.android.web.WebAppInterface;

import java.lang.reflect.InvocationTargetException;

public class PlayMediaActivity extends BaseActivity{

	private WebView wv_player;
	private CustomeredProgressDialog pdialog;
	private String mediaUri;
	private RelativeLayout rl_restart;
	/**
	 * Set only by dealCmd on "video-ended"; read by onKeyDown to choose the result code.
	 */
	private boolean isFinish=false;
	protected HttpInteractive httpInteractive;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// Title and fullscreen window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 setContentView(R.layout.layout_play_media); 
		
		 initVariable();
		 initView();
		 initListener();
		 initData();
	}
	
  private void initVariable() {
	  mediaUri = getIntent().getStringExtra("mediaUri");
	  httpInteractive=HttpInteractive.getInstance(this);
	}

private void initView() {
	  wv_player = (WebView)findViewById(R.id.wv_palyer);
	  rl_restart = (RelativeLayout) findViewById(R.id.rl_restart);
	  initWebView();
	}
  
  private void initWebView() {
		WebSettings webSettings = wv_player.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true); 
		webSettings.setSupportZoom(false);
		// This later call wins over the earlier true, so built-in zoom controls end up off.
		webSettings.setBuiltInZoomControls(false);
		// Exposes WebAppInterface to page scripts as the global object named Android.
		wv_player.addJavascriptInterface(new WebAppInterface(this), "Android");
		
	    wv_player.setWebChromeClient(new xWebChromeClient());
		wv_player.setWebViewClient(new BaiCareWebViewClient(){
		        @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    super.shouldOverrideUrlLoading(view, url);
				String[] commend=getCommendArray();
			    dealCmd(commend);
				// Returning true stops the WebView from navigating, so every URL the page loads is
				// treated as a command and never opened.
				return true;
			}
		        @Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
			    super.onReceivedError(view, errorCode, description, failingUrl);
				// The error path also processes any pending command before showing the restart
				// panel.
				String[] commend=getCommendArray();
			    dealCmd(commend);
			    rl_restart.setVisibility(View.VISIBLE);
			    wv_player.setVisibility(View.GONE);
			}
		       @Override
			public void onPageFinished(WebView view, String url) {
			   // The dialog is created in initData before loadUrl, so it normally exists here; the
			   // null check covers a page finishing first.
			   if(pdialog!=null)
				pdialog.dismiss();
			   if(TextUtils.equals("about:blank", url))
			   {
			       
			   }
			   super.onPageFinished(view, url);
			}
		});
	} 
  
  public class xWebChromeClient extends WebChromeClient
  {
	  
  }
 
  
  private void dealCmd(String[] commend) {
		// Null or empty arrays are ignored, and only the first element is examined.
		if(commend!=null&&commend.length>0)
		{
			if(TextUtils.equals("video-ended", commend[0]))
			{
				isFinish = true;
			}
		}
	}

private void initListener() {
	  rl_restart.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			wv_player.reload();
			// Restart hides itself and shows the WebView again while the reload runs; another
			// error shows it again.
			rl_restart.setVisibility(View.GONE);
			wv_player.setVisibility(View.VISIBLE);
		}
	});
	}

private void initData() {
	// Created before loadUrl so that onPageFinished can dismiss it.
	pdialog = CustomeredProgressDialog.createDialog(new Handler(),PlayMediaActivity.this,true);
    wv_player.loadUrl(mediaUri);
    
  }

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	  if(keyCode==KeyEvent.KEYCODE_BACK)
	  {
		  if(isFinish){
			  // Result 21 means the page reported video-ended and 20 means it did not; finish runs
			  // before the key is passed to super.
			  setResult(21);
		  }else{
              setResult(20);
		  }
		 finish();
	  }
	  return super.onKeyDown(keyCode, event);
}

@Override
protected void onPause() {
	super.onPause();
	// Invokes the public WebView.onPause by reflection to pause page media. Any failure is only
	// printed, and the activity still pauses.
	try {
		if(wv_player!=null)
		   wv_player.getClass().getMethod("onPause").invoke(wv_player,(Object[])null);
	} catch (IllegalAccessException e) {
		e.printStackTrace();
	} catch (IllegalArgumentException e) {
		e.printStackTrace();
	} catch (InvocationTargetException e) {
		e.printStackTrace();
	} catch (NoSuchMethodException e) {
		e.printStackTrace();
	}
	
}

@Override
protected void onResume() {
	super.onResume();
	// Counterpart of onPause that resumes the WebView through the same reflective call; failures
	// are only printed.
	try {
		if(wv_player!=null)
		   wv_player.getClass().getMethod("onResume").invoke(wv_player,(Object[])null);
	} catch (IllegalAccessException e) {
		e.printStackTrace();
	} catch (IllegalArgumentException e) {
		e.printStackTrace();
	} catch (InvocationTargetException e) {
		e.printStackTrace();
	} catch (NoSuchMethodException e) {
		e.printStackTrace();
	}
	
}



}
