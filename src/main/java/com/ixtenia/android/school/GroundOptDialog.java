/*
 * Shows a bottom-sheet style menu of actions on one playground item identified by the id given to
 * the constructor. Construction inflates the layout, wires every clickable view to one shared
 * click listener, and immediately asks the server whether the current user owns or has collected
 * the item, then restyles the delete and collect buttons from that answer. The collect and delete
 * buttons each post a request carrying the stored session and report success to an optional
 * OnSelectListener. The response handlers update toasts and the listener after the dialog has
 * already been dismissed.
 */
package com.ixtenia.android.school;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;

public class GroundOptDialog extends Dialog{
	private boolean is_owner = false;
	private boolean is_collect = false;
	
	/**
	 * TO_COLLECT and CANCEL_COLLECT are sent to the server as the collect request's status value,
	 * while TO_DELETE and COLLECT_OK are passed to OnSelectListener as the change type.
	 */
	public final static int TO_COLLECT = 0;
	public final static int CANCEL_COLLECT = 1;
	public final static int TO_DELETE = 2;
	public final static int COLLECT_OK = 3;
	
	/**
	 * One listener serves the cancel button, the collect and delete rows and the root layout,
	 * branching on the clicked view's id; any id not matched, such as the background, just
	 * dismisses the dialog.
	 */
	View.OnClickListener listen = new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ground_cancel) {
				dismiss();
			}else if (v.getId() == R.id.ground_collect) {

				// The collect request is only sent when a listener has been registered, so without
				// setOnSelectListener a collect tap merely closes the dialog.
				if (GroundOptDialog.this.listener != null) {
					if (is_collect) {
						groundCollect(GroundOptDialog.this.opt_ground_id,TO_COLLECT);
					}else {
						groundCollect(GroundOptDialog.this.opt_ground_id,CANCEL_COLLECT);
					}
					
				}
				

				// The dialog closes right after the request is started, so the response toast and
				// listener callback arrive after dismissal and rely on the saved context.
				dismiss();
			}else if (v.getId() == R.id.ground_delete) {
				groundDelete(GroundOptDialog.this.opt_ground_id);
				dismiss();
			} else {
				dismiss();
			}
			
		}
	};
	
	Context context;
	Button cancel;
	LinearLayout ground_collect;
	LinearLayout ground_delete;
	ImageView delete_icon;
	ImageView collect_icon;
	TextView collect_des;
	public UserInfoUtils uUtils;
	private int opt_ground_id;
	OnSelectListener listener;
	public String session;
	public Gson gson;
	public HttpInteractive httpInteractive;
	
	private View layout;
	
	@SuppressLint("InflateParams")
	public GroundOptDialog(Context context,int opt_id) {
		super(context, R.style.ShareDialog);
        this.context = context;
        opt_ground_id = opt_id;
        uUtils = UserInfoUtils.get(context);
        gson = new Gson();
		// The context is cast to Activity here, so constructing the dialog with any other Context
		// type throws ClassCastException.
		httpInteractive = HttpInteractive.getInstance((Activity) context);
		getSession();
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layout = layoutInflater.inflate(R.layout.ground_opt_web, null);
		getWindow().setWindowAnimations(R.style.AnimationPreview);

		cancel = (Button) layout.findViewById(R.id.ground_cancel);
        ground_collect = (LinearLayout) layout.findViewById(R.id.ground_collect);
        ground_delete = (LinearLayout) layout.findViewById(R.id.ground_delete);
        delete_icon = (ImageView) layout.findViewById(R.id.delete_icon);
        collect_icon = (ImageView) layout.findViewById(R.id.collect_icon);
        collect_des = (TextView) layout.findViewById(R.id.collect_des);
        // Delete starts disabled and is only enabled by setViewStyle once the server reports
        // is_mine as 1.
        ground_delete.setEnabled(false);
		cancel.setOnClickListener(listen);
		layout.setOnClickListener(listen);
		ground_collect.setOnClickListener(listen);
		ground_delete.setOnClickListener(listen);
		setContentView(layout);
		
		// Runs after setContentView so the views touched by setViewStyle exist before any response
		// can arrive.
		groundOperate(opt_ground_id);
		
	}
	
public void setOnSelectListener(OnSelectListener sl) {
		
		this.listener = sl;
	}
	
	/**
	 * In this class the callback is always invoked with a null view and a type of TO_DELETE or
	 * COLLECT_OK.
	 */
	public interface OnSelectListener {
		
		public void OnSelectChange(View v,int type);
	}
	
	/**
	 * Maps the two flags filled by groundOperate onto the buttons: ownership toggles both the
	 * enabled state and the icon of delete, and the collect flag picks the icon and the label.
	 */
	public void setViewStyle() {
		
		if (!is_owner) {
			ground_delete.setEnabled(false);
			delete_icon.setImageResource(R.drawable.ground_del_disable);
		}else {
			ground_delete.setEnabled(true);
			delete_icon.setImageResource(R.drawable.ground_del);
		}
		
		if (is_collect) {
			collect_icon.setImageResource(R.drawable.ground_collect);
			collect_des.setText("已收藏");
		}else {
			collect_icon.setImageResource(R.drawable.ground_collect_not);
			collect_des.setText("收藏");
		}
		
	}
	
	public void  groundDelete(int id) {
		RequestParams params = httpInteractive.getRequestParams();
		params.put("id", id);
		params.put("__session", session);
		
		
		// The listener is installed on the shared HttpInteractive before post is called, so this
		// method's handler is in place when the request goes out.
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			
			@Override
			public void onSuccess(int statusCode, int rcode, String serviceCode) {
				
				if (null != serviceCode) {
					try {
			    		    int code = HttpJsonParser.getJsonObject(serviceCode).get("code").getAsInt();

			    			// A code of 0 in the parsed JSON counts as success; any other value
			    			// shows the failure toast and leaves the listener uncalled.
			    			if (0 == code) {
			    				
			    				Toast.makeText(context, "删除成功", 300).show();
			    				
			    				if (GroundOptDialog.this.listener != null) {
									GroundOptDialog.this.listener.OnSelectChange(null,TO_DELETE);
								}
			    				
			    			}else{
			    				Toast.makeText(context, "删除失败", 300).show();
			    				
			    			}
			    		
					} catch (Exception e) {
						CrashHandler.trackLog(e);
						e.printStackTrace();
					}

				}
				
			}
			
			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				
			}
			
			@Override
			public void onFailure(int statusCode, int code) {
				
			}
			
			@Override
			public void onCodeError(int statusCode, int code) {
				
			}
		});// 发送网络请求

		httpInteractive.post("/v5/teacher/playgrounddel", params);
		
	}
	
	public void groundCollect(int id,int status) {
		RequestParams params = httpInteractive.getRequestParams();
		params.put("id", id);
		
		params.put("status", status);
		
		params.put("type", 2);
		params.put("__session", session);
		
		
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			
			@Override
			public void onSuccess(int statusCode, int rcode, String serviceCode) {
				
				if (null != serviceCode) {
				try {
					int code = HttpJsonParser.getJsonObject(serviceCode).get("code").getAsInt();
					
					if (0 == code) {
						if (GroundOptDialog.this.listener != null) {
							GroundOptDialog.this.listener.OnSelectChange(null,COLLECT_OK);
						}
						// is_collect is not changed by this method, so the toast text follows the
						// state read when the dialog was loaded.
						if (is_collect) {
							Toast.makeText(context, "取消收藏", 300).show();
						}else {
							Toast.makeText(context, "收藏成功", 300).show();
						}
						
					}else{
						Toast.makeText(context, "操作失败", 300).show();
					}
					
				} catch (Exception e) {
					CrashHandler.trackLog(e);
					e.printStackTrace();
				}
				
				}
				
			}
			
			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				
			}
			
			@Override
			public void onFailure(int statusCode, int code) {
				
			}
			
			@Override
			public void onCodeError(int statusCode, int code) {
				
			}
		});// 发送网络请求

		httpInteractive.post("/v5/teacher/collect", params);
		
	}
	
	public void groundOperate(int id) {
		session = getSession();
		
		// With no session no request is made, leaving the dialog in its initial state with delete
		// disabled.
		if (!TextUtils.isEmpty(session)) {
			
		RequestParams params = httpInteractive.getRequestParams();
		params.put("id", id);
				
		params.put("__session", session);
		
		
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			
			@Override
			public void onSuccess(int statusCode, int rcode, String serviceCode) {
				
				try {
					if (null != serviceCode) {
						JsonObject object = HttpJsonParser.getJsonObject(serviceCode);
						int code = object.get("code").getAsInt();

						if (0 == code) {
							// Expects data.is_collect and data.is_mine as integers where 1 means
							// true and any other number false; for example is_collect 1 and
							// is_mine 0 give the collected icon and a disabled delete.
							JsonObject Dobject = object.get("data").getAsJsonObject();
							int collect = Dobject.get("is_collect").getAsInt();
							int mine = Dobject.get("is_mine").getAsInt();
							if (collect == 1) {
								is_collect = true;
								
							}else {
								is_collect = false;
							}
							if (mine == 1) {
								is_owner = true;
								
							}else{
								is_owner = false;
								
							}
							
							setViewStyle();
							
						}
					}
				} catch (Exception e) {
					CrashHandler.trackLog(e);
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				
			}
			
			@Override
			public void onFailure(int statusCode, int code) {
				
			}
			
			@Override
			public void onCodeError(int statusCode, int code) {
				
			}
		});// 发送网络请求

		httpInteractive.post("/v5/teacher/playgroundoperate", params);
		
		}
		
	}
	
	/**
	 * Reads the session from UserInfoUtils each call and caches it in the session field that the
	 * request methods put into their parameters.
	 */
	public String getSession() {
		session = uUtils.getSession();
		return session;
	}
	
	/**
	 * Looks up views inside the inflated layout, so it works even before the dialog is shown.
	 */
	public View getViewByID(int id){
		return layout.findViewById(id);
		
	}

}
