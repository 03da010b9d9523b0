/*
 * Hosts a WebView page for the school ground section and turns the page's link navigations into
 * native actions. onCreate binds the title bar and calls initWebView, which installs the clients
 * and then loadTarget. loadTarget rewrites the intent's target_url so it carries the current
 * session, parses the raw url into opt_ground_id and type_str, and loads the page. Each
 * intercepted navigation or load error yields a command array that dealCmd runs: login, share,
 * comment, reply, clipboard, navigation bar or reload. Child screens start for a result, and
 * onActivityResult reloads on their return; finish always reports 34, so a parent instance reloads
 * too.
 */
package com.ixtenia.android.school;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomDialog;
import com.ixtenia.android.customview.ProgressWheel;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.school.detail.ClassShareDialog;
import com.ixtenia.android.school.emoji.EmojiConversionUtil;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.ixtenia.android.utils.Utils;
import com.ixtenia.android.web.WebAppInterface;
import com.ixtenia.android.wxapi.WXEntryActivity;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.regex.Pattern;

public class GroundWebActivity extends BaseActivity implements View.OnClickListener {
	WebView webView;
	ImageView titleBack;
	ImageView title_more;
    RelativeLayout topll;
	Intent fromIntent;
	boolean loadFailed;
	TextView titleText;
	/**
	 * Raw url from the intent, kept without the session rewrite; getGroundInfo parses it and
	 * copyComment reloads it.
	 */
	String tartgetUrl;
	private ProgressWheel progress_wheel;
	/**
	 * Last path segment of the target url, such as "eventdetail"; it decides the share format and
	 * whether the more button shows.
	 */
	String type_str="";
	
	/**
	 * Value of the url's id parameter, or -1 when there is none; moreOption and reportComment do
	 * nothing while it is -1.
	 */
	int opt_ground_id;

	protected void onCreate(Bundle savedInstanceState) {

		// The window feature has to be requested before setContentView installs the layout, which
		// is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ground_web_page);

		webView = (WebView) findViewById(R.id.main_web_view);

		titleBack = (ImageView) findViewById(R.id.title_back);
		title_more=(ImageView) findViewById(R.id.title_more);
		titleBack.setOnClickListener(this);
		title_more.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title_desc);

		topll=(RelativeLayout) findViewById(R.id.top);
		fromIntent = getIntent();
		progress_wheel = (ProgressWheel) findViewById(R.id.progress_wheel);
		// The wheel keeps spinning until onPageFinished stops it.
		progress_wheel.spin();
		initWebView();
	}
	

	private void initWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The cache is cleared on every setup, so each load fetches fresh content rather than a
		// stored copy.
		webView.clearCache(true);
		// Scripts in the page reach WebAppInterface through the global name client_side.
		webView.addJavascriptInterface(new WebAppInterface(this),
				"client_side");

		webView.setWebViewClient(new SchoolWebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The super call is expected to set up the state that getCommendArray reads, so it
				// must run before the commands are read.
				super.shouldOverrideUrlLoading(view, url);

				String[] commend = getCommendArray();
				dealCmd(commend);
				// Returning true stops the WebView from navigating by itself, so every link the
				// page follows only acts as a command for dealCmd.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				loadFailed = true;
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A load error also passes through dealCmd, so a failed navigation can still
				// trigger a command.
				String[] commend = getCommendArray();
				dealCmd(commend);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progress_wheel.stopSpinning();

				// An about:blank finish counts as a failed load.
				if (TextUtils.equals("about:blank", url)) {
					loadFailed = true;
				}
				super.onPageFinished(view, url);
			}
		});

		webView.setWebChromeClient(new MyWebChromeClient() {
			/**
			 * Shows the page title in the title bar.
			 */
			public void onReceivedTitle(WebView view, String title) {
				titleText.setText(title);
				super.onReceivedTitle(view, title);
			}

		});

		loadTarget();

	}

	private void loadTarget() {
		tartgetUrl = fromIntent.getStringExtra("target_url");

		// The add button shows only on the myplayground list, which is the url with no id
		// parameter.
		if(tartgetUrl.contains("/school/myplayground")&&!tartgetUrl.contains("id=")){
			ImageView addGround=(ImageView) findViewById(R.id.add_ground);
			addGround.setVisibility(View.VISIBLE);
			addGround.setOnClickListener(this);
		}
		
		// drop any session parameter already in the url, the current one is appended below
		int sessionIndex = tartgetUrl.indexOf("__session");

		StringBuilder formatUrlString = new StringBuilder();

		// Example: "h/x?a=1&__session=old&b=2" keeps "h/x?a=1&", drops "__session=old" and adds
		// back "b=2&", giving "h/x?a=1&b=2&" before the trim below.
		if (sessionIndex != -1) {
			String beforeSessionUrl = tartgetUrl.substring(0, sessionIndex);

			formatUrlString.append(beforeSessionUrl);

			String[] afterArray = tartgetUrl.substring(sessionIndex,
					tartgetUrl.length()).split("&");

			for (String str : afterArray) {
				if (!str.contains("__session")) {
					formatUrlString.append(str).append("&");
				}
			}
		} else {

			formatUrlString.append(tartgetUrl);
		}

		// Removes one trailing separator. "h/x?__session=old" becomes "h/x?" and then "h/x", so
		// the session below is added with "?" and not with a doubled separator.
		if (formatUrlString.toString().endsWith("&")
				|| formatUrlString.toString().endsWith("?")) {
			formatUrlString.delete(formatUrlString.length() - 1,
					formatUrlString.length());
		}

		String session = uUtils.getSession();
		// With no session the url loads with any old session parameter removed and none added.
		if (!TextUtils.isEmpty(session)) {
			if (formatUrlString.toString().contains("?")) {
				formatUrlString.append("&");
			} else {
				formatUrlString.append("?");
			}
			formatUrlString.append("__session=" + session);
		}
		
	    // Parses the raw url, not the rewritten one, and must come before initMoreItem, which
	    // reads the type_str it sets.
	    getGroundInfo(tartgetUrl);
	    initMoreItem();
		webView.loadUrl(formatUrlString.toString());
	}
	
	
	private void initMoreItem(){
       if(!"eventdetail".equals(type_str)){
    	   title_more.setVisibility(View.GONE);
        }else{
    	title_more.setVisibility(View.VISIBLE);
        }
	
	}
		
	/**
	 * Resets both fields first, so a url with no "?" leaves id -1 and type "". Example:
	 * "h/school/eventdetail?id=12" sets opt_ground_id 12 and type_str "eventdetail".
	 */
	private void getGroundInfo(String turl){
		opt_ground_id=-1;
		type_str="";
		
		if(turl!=null){
			
			String [] tempstr=turl.split("\\?");
			if(tempstr.length>=2){
				HashMap<String,String> map=urlcmdToMap(tempstr[1]);
				if(map!=null){
					if(map.containsKey("id")){
						String ids=map.get("id");
						if(ids!=null&&ids.length()>0){
						  opt_ground_id=Integer.parseInt(ids);
						}
					}
				}
				// the last path segment tells the page type
				String[] httphead=tempstr[0].split("/");
				if(httphead!=null){
					 type_str=httphead[httphead.length-1];
					 Log.v("sss", "sss");
				 }
			}
			
		}
		
	}

	
	/**
	 * commend[0] names the action, commend[1] holds its argument string, and for checkLogin
	 * commend[2] holds the script callback id. A null or empty array is ignored, and an unknown
	 * name does nothing.
	 */
	private void dealCmd(String[] commend) {
		if (commend != null && commend.length > 0) {
			if (TextUtils.equals("login", commend[0])) {

				Intent intent = new Intent(this,LoginActivity.class);
          		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(intent,200);
			} else if (TextUtils.equals("checkLogin", commend[0])) {
				// Answers the page by running BaicareJSBridge.callback(id, loggedIn), where
				// loggedIn is true when a session is stored.
				String callBackStr = "javascript:BaicareJSBridge.callback("
						+ commend[2] + "," + !TextUtils.isEmpty(getSession()) + ") ";
				webView.loadUrl(callBackStr);
			} else if (TextUtils.equals("closeWebview", commend[0])) {
				// Posting the finish defers it until the current WebView callback has returned.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			} else if (TextUtils.equals("closeKeyboard", commend[0])) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} else if (TextUtils.equals("share", commend[0])) {

				try {
					// The whole argument is URL-decoded before it is split, so the share url's own
					// "=" reaches the share-aware parser.
					String cmdString = URLDecoder.decode(commend[1], "utf-8");
				    HashMap<String,String> map=urlcmdToMap(cmdString,true);
					if(map!=null&&map.size()>=1){
						String shareUrl= map.get("shareUrl");	
						String title=map.get("title");
						String author=map.get("author");
						String description=map.get("description");
						// Only three page types share. Activity pages prefix the title and share
						// as type 2, event pages share "author:description" as type 2, course
						// pages prefix the title and share as type 1. Any other type does nothing.
						if("activitydetail".equals(type_str)){
							title=getString(R.string.ground_active_title)+title;
							gotoShare(shareUrl,title,false);
						}else if("eventdetail".equals(type_str)){
							String shareStr=author+":"+description;
							gotoShare(shareUrl,shareStr,false);
						}else if("coursedetail".equals(type_str)){
							title=getString(R.string.ground_course_title)+title;
							gotoShare(shareUrl,title,true);
						}
					}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

			} else if (TextUtils.equals("newComment", commend[0])) {
				HashMap<String,String> map=urlcmdToMap(commend[1]);
				// Needs at least two pairs with id and type both digits, for example "id=5&type=1"
				// opens the comment editor for ground 5, type 1.
				if(map!=null&&map.size()>=2){
					    String id= map.get("id");	
						String type=map.get("type");
						if(id==null||type==null){
						 Toast.makeText(this, "页面数据异常"  , 300).show();
						}else{
							Pattern pattern = Pattern.compile("[0-9]*");
							if(pattern.matcher(id).matches()&&pattern.matcher(type).matches()){
								int ground_id=Integer.parseInt(id);
								int comment_type=Integer.parseInt(type);
							    gotoComment(ground_id,comment_type);
							}
						}
				}
	
			}else if (TextUtils.equals("replyComment", commend[0])) {
			   HashMap<String,String> map=urlcmdToMap(commend[1]);
				// Needs at least four pairs. Only name is URL-decoded, and it is the one value
				// that may be non-numeric.
				if(map!=null&&map.size()>=4){
					    String id= map.get("id");	
						String cid=map.get("cid");
						String  name= map.get("name");	
						String  type=map.get("type");
						if(id==null||type==null||name==null||cid==null){
						 Toast.makeText(this, "页面数据异常"  , 300).show();
						}else{
							try {
								String dname=URLDecoder.decode(name,"utf-8");
								Pattern pattern = Pattern.compile("[0-9]*");
								if(pattern.matcher(id).matches()&&
										pattern.matcher(cid).matches()&&
										pattern.matcher(type).matches()){
									 gotoReply(Integer.parseInt(id),Integer.parseInt(cid),Integer.parseInt(type),dname);
								}
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
						}
			
				}

			}else if (TextUtils.equals("copyComment", commend[0])) {
				 HashMap<String,String> map=urlcmdToMap(commend[1]);
				if(map!=null&&map.size()>=1){
					    String content=map.get("content");
					    if(content==null||content.length()==0)
					    	return ;
					    try {
					    // The decoded text goes to the clipboard, then the page reloads from
					    // tartgetUrl as stored.
					    String ct=URLDecoder.decode(content,"utf-8");
					    ClipboardManager copy = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					    ClipData clip=ClipData.newPlainText("comment", ct);
					    copy.setPrimaryClip(clip);
					   if(webView!=null){
						   webView.loadUrl(tartgetUrl);
					   }
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
				}
			}else if (TextUtils.equals("setLocation", commend[0])) {
				Intent intent = new Intent(this,GroundWebActivity.class);
				String originCommend=commend[1];
				// Takes everything after the first "="; with no "=" the index is 0 and the whole
				// argument is the url. The child activity's finish returns 34, which makes this
				// page reload.
				int position=originCommend.indexOf("=")+1;
				intent.putExtra("target_url", originCommend.substring(position));
				startActivityForResult(intent,200);
				
			} else if(TextUtils.equals("newPlayground", commend[0])){
				if (TextUtils.isEmpty(UserInfoUtils.get(this).getSession())) {

					Intent intent = new Intent(this,LoginActivity.class);
	          		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivityForResult(intent,1);

				} else {

					// Emoji data is loaded on a background thread before the publish screen opens.
					new Thread(new Runnable() {
						public void run() {
							EmojiConversionUtil.getInstace().getFileText(
									getApplication());
						}
					}).start();

					Intent intent = new Intent(this, PublishActivity.class);
					intent.putExtra("title", "发布新操场");
					intent.putExtra("visit_type", 3);
					// Request code 7 makes onActivityResult reload the page after a publish
					// returns OK.
					startActivityForResult(intent, 7);
					
				}
				
			} else if (TextUtils.equals("hideNavBar", commend[0])) {
				topll.setVisibility(View.GONE);
			} else if (TextUtils.equals("showNavBar", commend[0])) {
				topll.setVisibility(View.VISIBLE);
			} else if (TextUtils.equals("refresh", commend[0])) {
				loadTarget();
			}else if (TextUtils.equals("reportComment", commend[0])) {
				// Reporting needs a ground id from the url; without one the command is ignored.
				if(opt_ground_id!=-1)
			    reportComment(opt_ground_id);
				
			}
		}
	}
	
	/**
	 * Splits "k=v&k2=v2" into a map. Pairs without a value are dropped, a later duplicate key
	 * overwrites an earlier one, and "a=b=c" keeps only "b". Null or empty input shows a toast and
	 * returns null.
	 */
	private HashMap<String,String> urlcmdToMap(String urlcmd){
		HashMap<String,String> map=null;
		if(urlcmd!=null&&urlcmd.length()>0){
			String [] returnstr=urlcmd.split("&");
			map=new HashMap<String,String>();
			if(returnstr!=null&&returnstr.length>0){
				
				for(int i=0;i<returnstr.length;i++){
					String [] dtemp=returnstr[i].split("=");
					if(dtemp.length>=2){
						map.put(dtemp[0],dtemp[1]+"");
					}
					
				}
			}
			
		}else{
			  Toast.makeText(this, "页面数据异常"  , 300).show();
		}
		return map;
		
	}
	
	// the first pair holds the share url, whose own "=" is kept in the value
	private HashMap<String,String> urlcmdToMap(String urlcmd,boolean isshare){
		HashMap<String,String> map=null;
		if(urlcmd!=null&&urlcmd.length()>0){
			String [] returnstr=urlcmd.split("&");
			map=new HashMap<String,String>();
			if(returnstr!=null&&returnstr.length>0){
				
				for(int i=0;i<returnstr.length;i++){
					String [] dtemp=returnstr[i].split("=");
					if(dtemp.length>=2){
					 if(i==0&&dtemp.length>=3){
						 map.put(dtemp[0],dtemp[1]+"="+dtemp[2]);
					 }else{
					     map.put(dtemp[0],dtemp[1]+"");
					 }
					}
					
				}
			}
			
		}else{
			  Toast.makeText(this, "页面数据异常"  , 300).show();
		}
		return map;
		
	}
	
	

	
        /**
         * A null url only shows a toast. Otherwise the dialog's choice, flag 0 or 1, is forwarded
         * to gotoWxShare as the target.
         */
        public void gotoShare(final String share_url,final String title,final boolean isactive){
        	if(share_url==null){
        		 Toast.makeText(this, "页面数据异常"  , 300).show();
        	}else{
             	ClassShareDialog shareDialog = new ClassShareDialog(this);
				shareDialog
						.setOnSelectListener(new ClassShareDialog.OnSelectListener() {
							@Override
							public void OnSelectChange(View v, int flag) {
									if (share_url != null&&share_url.length()>=0) {
										if(flag==0){
										  gotoWxShare(share_url,0,title,isactive);
										}	
										if(flag==1){
											gotoWxShare(share_url,1,title,isactive);
										}
								  }
							}
						});

				shareDialog.show();
        	}
       
        }
        
        /**
         * When the IWXAPI client is missing or unsupported, a notice dialog is shown instead of
         * sharing.
         */
        private void gotoWxShare(String url,int flag,String title,boolean isactive){
        	if(url!=null){
   			 IWXAPI api = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID", false);
 			api.registerApp("YOUR_WX_APP_ID");
 			if (!Utils.isWXAppInstalledAndSupported(this, api)) {

 				CustomDialog disCustomDialog = new CustomDialog(this);

 				disCustomDialog.setTitle(getResources().getString(
 						R.string.home_nowx_notice));

 				disCustomDialog.show();
 			  }else{
 				  Intent wxInent=new Intent(this,WXEntryActivity.class);
 				 Bundle bundle=new Bundle();
 				 bundle.putString("WX_WEB", url);
 				 bundle.putInt("WX_FLAG",flag);
 				 bundle.putString("articelDes", "");
 				 bundle.putString("articelTitle", title);
 				 // share_type is 2 for non-course shares and 1 for course shares; the description
 				 // is always sent empty.
 				 if(!isactive){
 				   bundle.putInt("share_type",  2);
 				 }else{
 				   bundle.putInt("share_type",  1);	 
 				 }
 				 wxInent.putExtras(bundle);
 				 startActivity(wxInent);
 			  }
   		}
        	
        }
	
	
	/**
	 * Without a session the login screen opens instead; the user has to trigger the comment again
	 * after logging in.
	 */
	public void gotoComment(int ground_id,int comment_type) {

		if(TextUtils.isEmpty(getSession())) {
			Intent intent = new Intent(this,LoginActivity.class);
      		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(intent,1);		
		}else{
		Intent intent = new Intent(this, PublishActivity.class);
		intent.putExtra("title", "发布新评论");
		intent.putExtra("id", ground_id);			
		intent.putExtra("comment_type", comment_type);
		intent.putExtra("visit_type",  1);
		startActivityForResult(intent, 7);
		
		}
	}
	
	public void reportComment(final int ground_id){
		
		// Posts a report of type 5 for the ground id, with the session from BaseActivity. Only a
		// success response with JSON code 0 or another code shows a toast; network, failure and
		// code errors are silent.
		RequestParams params = httpInteractive.getRequestParams();
		params.put("object_id", ground_id);
		params.put("type", 5);
		params.put("__session", session);
        httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int code,
					String data) {
				if(data !=null){
					try {
						// A body that is not JSON or lacks code throws, and the exception is
						// logged through CrashHandler.
						int rcode=HttpJsonParser.getJsonObject(data).get("code").getAsInt();
						if(rcode==0){
							Toast.makeText(GroundWebActivity.this, "举报成功"  , 300).show();
						}else{
							Toast.makeText(GroundWebActivity.this, "举报失败"  , 300).show();
						}
						
						
						
					} catch (Exception e) {
						CrashHandler.trackLog(e);
						e.printStackTrace();
						
					}
				}
			}
			
			@Override
			public void onNetWorkError(int statusCode, int code,
					String data) {
				
			}
			
			@Override
			public void onFailure(int statusCode, int code) {
				
			}
			
			@Override
			public void onCodeError(int statusCode, int code) {
	
				
			}
		});
		httpInteractive.post("/v5/teacher/report", params); 
	}
	
	
    /**
     * Unlike gotoComment there is no session check here; visit_type 2 marks a reply, with reply_id
     * and reply_name set for the editor.
     */
    public void gotoReply(int ground_id,int reply_id,int comment_type,String reply_name){
    	Intent intent = new Intent(this, PublishActivity.class);	
    	String replyStr=getString(R.string.reply_publish_title);
    	intent.putExtra("title", replyStr);
    	intent.putExtra("id", ground_id);
    	intent.putExtra("reply_id", reply_id);
    	intent.putExtra("reply_name", reply_name);
    	intent.putExtra("comment_type", comment_type);
        intent.putExtra("visit_type", 2);
        startActivityForResult(intent, 7);
    	
    }
 

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The switch is on resultCode. A RESULT_OK with a request code other than 7 has no break,
		// so it falls into case 34 and reloads as well. Case 35 rebuilds the whole WebView setup,
		// which also reloads.
		switch (resultCode) {
		case RESULT_OK:
			if(requestCode==7){
				if(webView != null){
				    loadTarget();
				}
				break;
			}
			case 34:
				loadTarget();
			break;
		case 35:
			initWebView();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
					
			break;
		case R.id.title_more:
			moreOption();
			
	        break;		
		case R.id.add_ground:
			// Same flow as the newPlayground command, but with request code 3; on RESULT_OK it
			// still reloads through the fall-through in onActivityResult.
			if (TextUtils.isEmpty(UserInfoUtils.get(this).getSession())) {

				Intent intent = new Intent(this,LoginActivity.class);
          		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(intent,1);

			} else {

				new Thread(new Runnable() {
					public void run() {
						EmojiConversionUtil.getInstace().getFileText(
								getApplication());
					}
				}).start();

				Intent intent = new Intent(this, PublishActivity.class);
				intent.putExtra("title", "发布新操场");
				intent.putExtra("visit_type", 3);
				startActivityForResult(intent, 3);
				
			}
			break;
		default:
			break;

		}

	}
	
	public void finish(){
		// Every exit, including the back button and closeWebview, reports 34, so an opener using
		// onActivityResult reloads its page.
		setResult(34);
		super.finish();
	
	}
	
	private void  moreOption(){
		// The options dialog needs both an event page and a ground id. Flag 3 reloads this page,
		// flag 2 closes it with result 34.
		if(opt_ground_id!=-1
				&&"eventdetail".equals(type_str)){
			GroundOptDialog dialog = new GroundOptDialog(this, opt_ground_id);
			dialog.setOnSelectListener(new GroundOptDialog.OnSelectListener(){
				@Override
				public void OnSelectChange(View v, int flag) {
				if(flag==3){
					 loadTarget();
				}
				if(flag==2){
					setResult(34);
					finish();
					
				}
				
				}
			});
			dialog.show();
		}
	}

	
	// WebView.onResume/onPause are called by reflection
	@Override
	protected void onResume() {
		try {
			// If the lookup or call fails, the exception is only printed and the activity still
			// resumes.
			Method m = webView.getClass().getMethod("onResume");
			m.invoke(webView, (Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		try {
			// Failures are printed the same way, and super.onPause still runs.
			Method m = webView.getClass().getMethod("onPause");
			m.invoke(webView, (Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		super.onPause();
	}


}
