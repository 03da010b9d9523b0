/*
 * Displays one article page in a WebView, titled by an entry type from the launching intent, with
 * an optional previous/next bar, sharing through a ShareDialog and a reload panel shown on load
 * errors. onCreate runs initVaribale, initView, initListener and initData in that order, because
 * each later step reads fields the earlier ones set, above all enterType and htmlUrl. For entry
 * types 1 and 2, the article list and currentPosition decide which page is shown and whose id,
 * title and description are shared. For the other types, these values come straight from intent
 * extras. The nested WebViewClient closes the progress dialog and swaps in the reload panel on
 * errors, and onClick reverses that swap.
 */
package com.ixtenia.android.home.navigation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.customview.CustomDialog;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.customview.ShareDialog;
import com.ixtenia.android.framework.MedicalApplication;
import com.ixtenia.android.home.bean.ReadBean;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.utils.Utils;
import com.ixtenia.android.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝爱的web详情页
 */
public class HomeReadDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView title_desc; // 顶部标题
	private ImageView title_back; // 返回
	private ImageView title_share;// 分享

	private WebView wv_content;  // web容器
	private RelativeLayout rl_restart;  // 重新加载

	private LinearLayout ll_bottom;    
	private TextView tv_total; // 总量
	private TextView tv_before; // 上篇
	private TextView tv_next;   // 下篇

	/**
	 * Filled only when enterType is 1 or 2; currentPosition is an index into it that
	 * showActionRead keeps inside 0..size-1.
	 */
	private List<ReadBean> allDate = new ArrayList<ReadBean>(); // 所有数据
	private int currentPosition = -1; // 当前位置
	private String htmlUrl; // web请求的url
	
	private HttpInteractive httpInstance; 
	private int articelId;
	private String articelTitle;
	private String articelDes;

	/**
	 * Types 1 and 2 read the article list and show the previous/next bar; any other value reads
	 * single-article extras and hides the bar.
	 */
	private int enterType; // 进入的类别，取值1~4；1和2可切换上下篇
	
	private CustomeredProgressDialog pdialog;  // 进度圈
	
	private Gson gson;

 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature is requested before setContentView and filled by setFeatureInt
		// after it, so the title views found in initView exist.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.home_read_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,  R.layout.custom_title_white);
		initVaribale();
		initView();   
		initListener(); 
		initData();   
	}
	
	/**
	 * 初始化变量
	 */
	private void initVaribale(){
		// With the default of 1, an intent lacking "enterType" is handled as list mode and must
		// still carry "alldata" and a valid "currentPosition", or get() throws.
		enterType = getIntent().getIntExtra("enterType", 1);  // 默认是1
		gson = new Gson();
		httpInstance = HttpInteractive.getInstance(this);
		if (enterType == 1 || enterType == 2) {
			allDate = (List<ReadBean>) getIntent().getExtras().getSerializable("alldata");
			currentPosition = getIntent().getExtras().getInt("currentPosition");
			htmlUrl = allDate.get(currentPosition).getHtml_url();
		} else {
			htmlUrl = getIntent().getExtras().getString("htmlUrl");
			// A missing "articel_id" becomes 0, and the share id is then built from 0.
			articelId = getIntent().getExtras().getInt("articel_id", 0);
			articelDes = getIntent().getExtras().getString("articelDes");
			articelTitle = getIntent().getExtras().getString("articelTitle");
		}
		Log.e("SPF100", "FFFFFFF--->url-->" + htmlUrl);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_share = (ImageView) findViewById(R.id.title_share);
		title_share.setVisibility(View.VISIBLE);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setImageResource(R.drawable.title_back_red);
		if (enterType == 1) {
			title_desc.setText(R.string.home_read_recommend); // 总的推荐
		} else if (enterType == 2){
			title_desc.setText(R.string.home_read_about_baby); // 育儿资讯
		} else if (enterType == 3){
			title_desc.setText(R.string.home_read_link); // 名宿养生
		} else if (enterType == 4){
			title_desc.setText(R.string.home_read_hot); // 社区热帖
		}
		
		// Dismissed by the WebViewClient when a page finishes or fails.
		pdialog = CustomeredProgressDialog.createDialog(new Handler(), this, true);// 初始化loading动画
		
		wv_content = (WebView) findViewById(R.id.wv_content);

		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_before = (TextView) findViewById(R.id.tv_before);
		tv_next = (TextView) findViewById(R.id.tv_next);
		if (enterType == 1 || enterType == 2) {
			ll_bottom.setVisibility(View.VISIBLE); // 可以切换上下篇
		} else {
			ll_bottom.setVisibility(View.GONE);
		}

		rl_restart = (RelativeLayout) findViewById(R.id.rl_restart);
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		title_back.setOnClickListener(this);
		title_share.setOnClickListener(this);
		tv_total.setOnClickListener(this);
		tv_before.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		rl_restart.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// 浏览器设置
		WebSettings webSettings = wv_content.getSettings();
		webSettings.setJavaScriptEnabled(true); // 支持js
		webSettings.setAllowFileAccess(true); // 设置允许访问文件数据

		// Only http/https values are loaded; anything else, including null, leaves the WebView
		// empty.
		if (isWebUrl(htmlUrl)) {
			wv_content.loadUrl(htmlUrl); // 加载网址
		}
		// This client dismisses the progress dialog and drives the error and reload views.
		wv_content.setWebViewClient(new webViewClient()); // 打开网页

	}

	/**
	 * 是否为http/https网址
	 */
	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
	
	/**
	 * 设置缓存
	 * @param my_webview
	 * @param APP_CACAHE_DIRNAME  缓存文件夹
	 * @param isBuffer  是否开启缓存
	 */
    public void setBufferWebView(WebView my_webview, String APP_CACAHE_DIRNAME, boolean isBuffer) {  
    	// With isBuffer false only JavaScript is switched on; caching, DOM storage and database
    	// settings are applied only when it is true.
    	my_webview.getSettings().setJavaScriptEnabled(true);  
        if (isBuffer){  
        	my_webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);  
        	// Online uses the normal cache policy; offline prefers cached content and falls back
        	// to the network.
        	if (MedicalApplication.NETWORKCONTECTION) {
        		my_webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // 可设置成LOAD_NO_CACHE，即不启用缓存
			} else {
				my_webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  //优先使用缓存
			}
            my_webview.getSettings().setDomStorageEnabled(true);  
            my_webview.getSettings().setDatabaseEnabled(true);  
            // The directory name is appended without a separator, so "/webcache" gives
            // "<filesDir>/webcache" and "webcache" would be glued onto the files dir name.
            String cacheDirPath =  getFilesDir().getAbsolutePath()+APP_CACAHE_DIRNAME;  
            my_webview.getSettings().setDatabasePath(cacheDirPath);  
            my_webview.getSettings().setAppCachePath(cacheDirPath);  

            my_webview.getSettings().setAppCacheEnabled(true);  
        }  
          
    } 


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_share:
			// 分享至微信
			String md5Id;
			if (enterType == 1 || enterType == 2) {
				// In list mode the id comes from the current item, so the shared link follows
				// previous/next moves; the id is joined with a fixed suffix before hashing.
				md5Id = httpInstance.md5(allDate.get(currentPosition).getId() + "SHARE_ID_SALT");
			} else {
				md5Id = httpInstance.md5(articelId + "SHARE_ID_SALT"); 
			}
			final String shareUrl = HttpInteractive.serverUrl("http://api.share-host.example/v1/article/share?unid=" + md5Id);
			ShareDialog shareDialog = new ShareDialog(this);
			shareDialog.setOnSelectListener(new ShareDialog.OnSelectListener() {
				@Override
				public void OnSelectChange(View v, int flag) {
					// Only flags 0 and 1 start a share; any other selection does nothing.
					if (flag == 0) {
						shareData(shareUrl, 0);
					}
					if (flag == 1) {
						shareData(shareUrl, 1);
					}
				}
			});  
			shareDialog.show();   
			break;
		case R.id.rl_restart:  // 重新加载
			// Reverses what onReceivedError hid: panel off, WebView back and the bar restored only
			// in list mode, then the current page is reloaded.
			rl_restart.setVisibility(View.GONE);
			wv_content.reload();
			wv_content.setVisibility(View.VISIBLE);
			if (enterType == 1 || enterType == 2) {
				ll_bottom.setVisibility(View.VISIBLE);
			} 
			break;
		case R.id.tv_total:  // 总的列表
			finish();
			break;
		case R.id.tv_before:  // 上篇
			showActionRead(1);
			break;
		case R.id.tv_next:  // 下篇
			showActionRead(2);
			break;

		default:
			break;
		}
		
	}

	/**
	 * 切换上下篇
	 * @param action:  1是上篇， 2是下篇
	 */
	private void showActionRead(int action) {
		// The position moves first and is checked afterwards; for example with 3 items at position
		// 2, "next" gives 3, which fails the range check, so a toast appears and the position goes
		// back to 2.
		if (action == 1) {
			currentPosition--; // 上篇
		} else {
			currentPosition++; // 下篇
		}
		if (currentPosition < allDate.size() && currentPosition >= 0) {
			String htmlUrl = allDate.get(currentPosition).getHtml_url();
			if (isWebUrl(htmlUrl)) {
				wv_content.loadUrl(htmlUrl);
			}
		} else {
			Toast.makeText(this, "没有更多", Toast.LENGTH_SHORT).show();
			if (action == 1) {
				currentPosition++; // 没上篇了，恢复原样
			} else {
				currentPosition--; // 没下篇了，恢复原样
			}
		}
		
	}
	
	/**
	 * 分享至微信
	 * 
	 * @param shareUrl
	 *            网站地址
	 */
	private void shareData(String shareUrl, int flag) {
		if (shareUrl != null) {
			// The API object is created and registered on each share instead of being kept in a
			// field.
			IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
			api.registerApp("WX_APP_ID_PLACEHOLDER");

			// If the check fails, only a notice dialog is shown and nothing is sent.
			if (!Utils.isWXAppInstalledAndSupported(this, api)) {
				CustomDialog disCustomDialog = new CustomDialog(this);
				disCustomDialog.setTitle(getResources().getString(R.string.home_nowx_notice));
				disCustomDialog.show();

			} else {
				Intent wxInent = new Intent(this, WXEntryActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("WX_WEB", shareUrl);
				bundle.putInt("WX_FLAG", flag); // 0：好友；1：朋友圈
				// Title and description follow the same mode split as the share id, so list mode
				// sends the current item's text.
				if (enterType == 1 || enterType == 2) {
					bundle.putString("articelDes", allDate.get(currentPosition).getDesc()); 
					bundle.putString("articelTitle", allDate.get(currentPosition).getTitle());
				} else {
					bundle.putString("articelDes", articelDes); 
					bundle.putString("articelTitle", articelTitle);
				}
				wxInent.putExtras(bundle);
				startActivity(wxInent);
			}
		}
	}

	/**
	 * 浏览网页的类
	 */
	private class webViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			// The dialog is dismissed after every finished page, including pages reached by links
			// and previous/next.
			if (pdialog != null) {
				pdialog.dismiss();
			}
		}
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
		@Override
		public void onReceivedError(WebView mWebView, int errorCode,
				String description, String fallingUrl) {
			if (pdialog != null) {
				pdialog.dismiss();
			}
			// On error the page and navigation bar are hidden and the reload panel takes their
			// place until rl_restart is clicked.
			wv_content.setVisibility(View.GONE);
			if (enterType == 1 || enterType == 2) {
				ll_bottom.setVisibility(View.GONE);
			}
			rl_restart.setVisibility(View.VISIBLE); // 显示重新加载控件
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true cancels the WebView's own handling; http/https links are reloaded
			// here explicitly and other schemes are dropped.
			if (isWebUrl(url)) {
				wv_content.loadUrl(url);
			}
			return true; // 返回true 表示由WebView 控件自身处理
		}

	}

}
