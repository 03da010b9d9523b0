/*
 * Sends signed form POSTs to the API through one shared AsyncHttpClient and hands the results to
 * an OnHttpResultListener. With no connection, it answers from the response cache instead. Callers
 * get an instance, set the listener and tag, build parameters with getRequestParams, enable saving
 * after that, and then call post. Successful string responses can be stored through the static
 * DatabaseUtils shared by all instances. Image uploads run on their own thread with Apache
 * HttpClient and report back through a Handler.
 */
package com.ixtenia.android.http;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixtenia.android.beans.CacheInfo;
import com.ixtenia.android.beans.UserInfo;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.framework.MedicalApplication;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.ixtenia.android.utils.Utils;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * http post 封装
 */

public class HttpInteractive {

	public  Activity context;

	/**
	 * Shared by all instances, so the 15000 ms timeout set in the static block applies to every
	 * asynchronous post.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Read at once by the offline lookup and again when a response is stored, so it must be set
	 * before post and kept until the response arrives.
	 */
	private String tagType;

	public void setTag(String tag) {
		tagType = tag;
	}

	public String getStringValue(JSONObject obj, String key) {
		String string = "";
		try {
			string = obj.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
			CrashHandler .trackLog(e);
		}
		return string;
	}

	/**
	 * Returns -1 when the key is missing or not an int, which looks the same as a real -1.
	 */
	public int getIntValue(JSONObject obj, String key) {
		int i = -1;
		try {
			i = obj.getInt(key);
		} catch (Exception e) {
			e.printStackTrace();
			CrashHandler .trackLog(e);
		}
		return i;
	}

	static {
		client.setTimeout(1000 * 15);
	}

	/**
	 * Read when a string response arrives. getRequestParams resets it to false, so
	 * setSaveAble(true) must come after that call.
	 */
	public boolean saveAble = false;

	private HttpInteractive() {
	}

	public static int SECCESS = 0;
	public static int FAILED = -1;
	public static int CODE_ERROR = 4102;
	public static int NETWORK_ERROR = 4103;

	/**
	 * Each call returns a new instance. A non-null context also sets the static dutils, which
	 * caching and the offline lookup both need.
	 */
	public static HttpInteractive getInstance(Activity context) {
		HttpInteractive httpInteractive = new HttpInteractive();
		httpInteractive.context = context;
		if (context != null) {
			dutils = DatabaseUtils.getInstance(context); //初始化数据库
		}
		return httpInteractive;
	}

	public void setSaveAble(boolean able) {
		saveAble = able;
	}

	public static HttpInteractive getNewInteractive(Activity context) {
		HttpInteractive httpInteractive = new HttpInteractive();
		httpInteractive.context = context;
		if (context != null) {
			dutils = DatabaseUtils.getInstance(context); //初始化数据库
		}
		return httpInteractive;
	}

	/**
	 * Static, so the last getInstance or getNewInteractive call with a non-null context sets it
	 * for every instance. While it is null, nothing is cached or read from cache.
	 */
	static DatabaseUtils dutils;

	/**
	 * http post 
	 * 
	 * @param feature_url	http请求路径
	 * @param params 请求参数RequestParams
	 */
	public void post(final String feature_url, final RequestParams params) {
		Log.e("SPFXXX", "feature_url-->" + feature_url);
		// The listener is captured here, so setOnHttpResultListener must be called before post; a
		// later change does not reach this request.
		MyHandler myhandler = new MyHandler(httpResultListener, feature_url) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] resultAry) {
				String tt = new String(resultAry);
				Log.e("SPFXXX", "[tt---------->"+tt+" ****\n feature_url-->" + feature_url+"]");
				// Dispatch on the parser's result type. An Integer goes to onCodeError as the
				// code, and a String goes to onSuccess with code 0. Anything else, null included,
				// goes to onFailure with code -1.
				Object data = HttpJsonParser.parse(statusCode, resultAry, context);
				Log.i("post", data + "onSuccess");
				if (data instanceof Integer) {
					if (handlerListener != null) {
						handlerListener.onCodeError(statusCode, (Integer) data);
					}
				} else if (data instanceof String) {
					if (handlerListener != null) {
						handlerListener.onSuccess(statusCode, 0, (String) data);
						// This resolves to MyHandler.setSaveAble with the outer saveAble field. It
						// copies the flag into isSaveAble at response time, so a change between
						// post and response still counts.
						setSaveAble(saveAble);
						if (data != null && isSaveAble) {									
							CacheInfo info = new CacheInfo();
							UserInfoUtils uUtils = UserInfoUtils.get(context);
							String userid = uUtils.getUid();
							String usermobile = uUtils.getAccount();
							String session = uUtils.getSession();
							info.setSession(session);
							// url here is the MyHandler field holding feature_url, not the full
							// server address, so it matches the key the offline branch looks up.
							info.setUrl(url);
							info.setTag(tagType);
							info.setContent_string((String) data);
							info.setUser_id(userid);
							info.setUser_mobile(usermobile);
							try {
								if (dutils != null) {
									dutils.saveDataByUrl(info);
								}
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					if (handlerListener != null) {
						handlerListener.onFailure(statusCode, -1);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] resultAry, Throwable error) {
				Log.i("post", "onFailure" + statusCode);
				if (handlerListener != null) {
					handlerListener.onFailure(statusCode, -1);
				}
			}																  
		};
		String url = serverUrl("https://api.service.example" + feature_url);
		Log.e("SPFXXX", "before post url-->" + url);
		Log.e("SPFXXX", "MedicalApplication.NETWORKCONTECTION-->" + MedicalApplication.NETWORKCONTECTION);
		if (MedicalApplication.NETWORKCONTECTION) {
			client.post(url, params, myhandler);
		} else {
			// Offline, the listener gets onNetWorkError with status -1 and NETWORK_ERROR. It also
			// gets the cached body for this user, feature_url and tag, or null when none was
			// stored or dutils is unset.
			if (myhandler.getListener() != null) {
				CacheInfo info = null;
				String userid = UserInfoUtils.get(context).getUid();
				try {
					if (dutils!=null) {
						info = dutils.getDataByUrl(userid, feature_url, tagType);
					}
				} catch (DbException e) {
					e.printStackTrace();
					CrashHandler .trackLog(e);
				}
				if (info != null)
					myhandler.getListener().onNetWorkError(-1, NETWORK_ERROR, info.getContent_string());
				else
					myhandler.getListener().onNetWorkError(-1, NETWORK_ERROR, null);
			}
		}
	}

	/**
	 * http post
	 * 
	 * @param feature_url	http请求路径
	 * @param params 请求参数RequestParams
	 * @param handler AsyncHttpResponseHandler
	 */
	public void post(final String feature_url, final RequestParams params, final AsyncHttpResponseHandler handler) {
		// The given handler does all result handling. When offline, this only shows a toast and
		// returns, so the handler gets no callback.
		if (!MedicalApplication.NETWORKCONTECTION) {
			Toast.makeText(MedicalApplication.getApp().getApplicationContext(), "当前网络异常", 500).show();
			return;
		}
		String url = serverUrl("https://api.service.example" + feature_url);
		client.post(url, params, handler);
	}

	public void get() {
	}

	/**
	 * Carries the listener, the feature path used as the cache key and the save flag; its own
	 * callbacks do nothing.
	 */
	public class MyHandler extends AsyncHttpResponseHandler {
		boolean isSaveAble = false;
		OnHttpResultListener handlerListener;
		String url;

		public MyHandler(OnHttpResultListener listener, String url) {
			super();
			handlerListener = listener;
			this.url = url;
		}

		public void setSaveAble(boolean is) {
			isSaveAble = is;
		}

		public OnHttpResultListener getListener() {
			return handlerListener;
		}

		public boolean isSave() {
			return isSaveAble;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] resultAry) {
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] resultAry, Throwable error) {
		}
	}

	OnHttpResultListener httpResultListener;

	public void setOnHttpResultListener(OnHttpResultListener listener) {
		httpResultListener = listener;
	}

	/**
	 * The address a request goes to: the code's own, unless the system property
	 * {@code ixtenia.server} names another server (scheme and host), which then takes its place.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("ixtenia.server");
		// The pattern swaps the scheme and host before the first path slash for the configured
		// server and keeps the path.
		return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
	}

	/**
	 * Builds the fields every API post carries: device, the current time in ms, the MD5 of the
	 * salt followed by that time, the version and Utils.UA_STRING. Utils.getUAString runs before
	 * UA_STRING is read. This also resets saveAble to false.
	 */
	public RequestParams getRequestParams() {
		Utils.getUAString(context);
		RequestParams param = new RequestParams();
		setSaveAble(false);
		long currentTime = System.currentTimeMillis();
		// The key is tied to this exact timestamp, so __timestamp and __key must come from the
		// same currentTime.
		String md5timeStr = md5("YOUR_API_SALT" + currentTime);
		param.put("__device", "android");
		param.put("__timestamp", currentTime);
		param.put("__key", md5timeStr);
		param.put("__version", "2.0.2");
		param.put("__ua", Utils.UA_STRING);
		return param;
	}

	/**
	 * 计算MD5十六进制字符串
	 * 
	 * @param string
	 * @return
	 */
	public String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("UTF-8 should be supported?", e);
		}
		StringBuilder hex = new StringBuilder(hash.length * 2);
		// Each byte becomes two lowercase hex digits. 0x0A is below 0x10, so it gets a leading
		// zero and yields "0a"; -1 masked with 0xFF yields "ff". The 16-byte digest gives 32
		// characters.
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	/**
	 * 圖片批量上傳
	 * 
	 * @param imageMap
	 * @param param
	 * @param url
	 */
	public void goUpfiles(final HashMap<String, String> imageMap, final Map<String, String> param, final String url) {
		// Returns at once; the upload runs on a new thread and its result comes back through
		// handler.
		new Thread(new Upfile(imageMap, param, url)).start();
	}

	// handle 圖片上傳綁定handler
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler runs on the looper of the thread that built this instance.
			// Upload results reach onSuccess with code 6 whatever the status code.
			Bundle bundle = msg.getData();
			String data = bundle.getString("RETURN_STRING");
			int statusCode = bundle.getInt("RETURN_CODE");
			if (httpResultListener != null) {
				httpResultListener.onSuccess(statusCode, 6, data);
			}
		}
	};

	class Upfile implements Runnable {
		HashMap<String, String> imageMap;
		Map<String, String> param;
		String url;

		public Upfile(HashMap<String, String> imageMap, Map<String, String> param, String url) {
			super();
			this.imageMap = imageMap;
			this.param = param;
			this.url = url;
		}

		@Override
		public void run() {
			postImages(imageMap, param, url);
		}
	}

	/**
	 * 统一的上传图片接口 HashMap<String ,String> imageMap 
	 * value=文件路径
	 * @param imageMap
	 * @param param
	 * @param url
	 */
	@SuppressWarnings("deprecation")
	private void postImages(HashMap<String, String> imageMap, Map<String, String> param, String url) {
		if (imageMap == null || url == null)
			return;
		HttpClient client = new DefaultHttpClient();
		HttpParams prParams = client.getParams();
		// Runs on the upload thread. It waits 5000 ms to connect, 10000 ms per read, and 3000 ms
		// for a connection from the manager.
		HttpConnectionParams.setConnectionTimeout(prParams, (5 * 1000));
		HttpConnectionParams.setSoTimeout(prParams, (10 * 1000));
		ConnManagerParams.setTimeout(prParams, 3000);
		HttpPost post = new HttpPost(url);

		MultipartEntity entity = new MultipartEntity();
		long currentTime = System.currentTimeMillis();
		String md5timeStr = md5("YOUR_API_SALT" + currentTime);

		// The signature fields go into the caller's map itself and remain there after the upload.
		param.put("__device", "android");
		param.put("__timestamp", currentTime + "");
		param.put("__key", md5timeStr);
		param.put("__version", "2.0.2");
		Utils.getUAString(context);
		param.put("__ua", Utils.UA_STRING);
		if (param != null && !param.isEmpty()) {
			for (Map.Entry<String, String> entry : param.entrySet()) {
				if (entry.getValue() != null) {
					try {
						entity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("utf-8")));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						CrashHandler .trackLog(e);
					}
				}
			}
		}
		if (imageMap != null && !imageMap.isEmpty()) {
			// Null values are skipped. Only paths that exist are sent, each as image/jpg under its
			// map key.
			for (Map.Entry<String, String> entry : imageMap.entrySet()) {
				if (entry.getValue() != null) {
					try {
						File file = new File(entry.getValue());
						if (file.exists()) {
							FileBody fileBody = new FileBody(file, "image/jpg");
							entity.addPart(entry.getKey(), fileBody);
						}
					} catch (Exception e) {
						e.printStackTrace();
						CrashHandler .trackLog(e);
					}
				}
			}
		}
		post.setEntity(entity);
		try {
			HttpResponse response = client.execute(post);
			// 解析返回的内容
			String rstring = EntityUtils.toString(response.getEntity());
			// Any status is passed to handler and then to onSuccess on the handler's thread, not
			// this one.
			int statuscode = response.getStatusLine().getStatusCode();
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("RETURN_STRING", rstring);
			bundle.putInt("RETURN_CODE", statuscode);
			message.setData(bundle);
			handler.sendMessage(message);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			CrashHandler .trackLog(e);
			// Protocol and I/O errors become onFailure(-1, -1) on the handler's thread.
			postUploadFailure();
		} catch (IOException e) {
			e.printStackTrace();
			CrashHandler .trackLog(e);
			postUploadFailure();
		}
	}

	private void postUploadFailure() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (httpResultListener != null) {
					httpResultListener.onFailure(-1, -1);
				}
			}
		});
	}

	/**
	 * refresh user detail info 
	 */
	 public void refreshUserInfo(final Activity context) {
		// A fresh instance carries its own listener, so this instance's listener is not replaced.
		// The parameters still come from this instance's getRequestParams, plus the stored
		// session.
		HttpInteractive instance = HttpInteractive.getInstance(context);
		String session = UserInfoUtils.get(context).getSession();
		final RequestParams param = getRequestParams();
		param.put("__session", session);
		instance.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (data != null) {
					JSONTokener token = new JSONTokener(data);
					try {
						JSONObject jsonObject = (JSONObject) token.nextValue();
						int returnCode = jsonObject.getInt("code");
						// On code 0 the whole response is mapped onto UserInfo with Gson and
						// stored; other codes are ignored.
						if (returnCode == 0) {
							Gson gson = new Gson();
							UserInfoUtils.get(context).updateInfos(gson.fromJson(data, UserInfo.class));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CrashHandler .trackLog(e);
					}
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
		instance.post("/v1/user/userinfo", param);
	}

	public void onStart(final Activity context, String session) {
		// Sends the start report at most once per calendar day, and only with a non-empty session.
		// Today's yyyy-MM-dd date is stored before the request, so a failed request is not sent
		// again that day.
		if (!TextUtils.isEmpty(session)) {
			HttpInteractive instance = HttpInteractive.getInstance(context);

			Date date = new Date(System.currentTimeMillis()); //当前日期
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String today = format.format(date); //当天日期
			if (!TextUtils.equals(today, UserInfoUtils.get(context).getFirstStart())) { //对比判断今天是否是同一天

				UserInfoUtils.get(context).storeFirstStart(); //更新当天日期

				final RequestParams param = instance.getRequestParams();
				param.put("__session", session);
				instance.setOnHttpResultListener(new OnHttpResultListener() {
					@Override
					public void onSuccess(int statusCode, int code, String data) {
						
						int returnCode = HttpJsonParser.getJsonObject(data).get("code").getAsInt();
						String msg = HttpJsonParser.getJsonObject(data).get("msg").getAsString();
						if (returnCode == 0) {
							if (!TextUtils.isEmpty(msg)) {
								Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
							}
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
				instance.post("/v1/user/onstart", param);
			}
		}
	}
}
