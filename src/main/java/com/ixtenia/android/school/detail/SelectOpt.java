/*
 * Bottom action bar with praise, comment and share buttons. setClickedView must run first: it adds
 * the inflated bar to a container and looks up the icons, texts and touch targets that chageIcon
 * and changeStyle use. A touch restyles the button as pressed on ACTION_DOWN, restores it on
 * ACTION_UP and then reports the index 0, 1 or 2 to OnSelectChange. Pressing praise also posts a
 * toggle to "/v5/teacher/praise"; only a reply with code 0 flips is_praise and moves the local
 * count and icon, and every failure leaves them as they were.
 */
package com.ixtenia.android.school.detail;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;

public class SelectOpt extends BaseOpt implements View.OnTouchListener {

	/**
	 * Local praise count, moved by one after each successful toggle and kept at 0 or above
	 */
	private int paisecount = 0;
	
	private int class_id = 0;
	
	/**
	 * 1 means praised; chageIcon treats any other value as not praised
	 */
	private int is_praise = 0;
	
	OnSelectChange change;
	
	LinearLayout opt_btn_layout;
	
	RelativeLayout praise_layout;
	
	RelativeLayout class_comment_layout;
	
	RelativeLayout share_layout;
	
	ImageView class_praise_icon;
	
	TextView class_praise_text;
	
	ImageView class_comment_icon;
	
	TextView class_comment_text;
	
	ImageView class_share_icon;
	
	TextView class_share_text;
	
	/**
	 * Button pressed on ACTION_DOWN, kept so ACTION_UP restyles and reports the same one
	 */
	private int flag;
	
	/**
	 * Praise icon for the current state, restored by changeStyle on release
	 */
	int image_id;
	
	public SelectOpt(Context context) {
		super(context);
		// Inflated without a parent; it is attached later by setClickedView
		opt_btn_layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.classroom_bottom_opt, null);
		image_id = R.drawable.class_praise2;
	}

	public void setIs_praise(int is){
		this.is_praise = is;
		chageIcon();
	}
	
	public void chageIcon(){
		if(is_praise == 1){
			image_id = R.drawable.class_praise3;
		}else{
			image_id = R.drawable.class_praise2;
		}
		this.class_praise_icon.setImageResource(image_id);
	}
	
	public void setPariseText(String text){
		// Null or empty text shows as "0"
		if(text == null || text.length() < 1){
			text = "0";
		}
		if(this.class_praise_text != null){
			// Six or more characters get a trailing "+", e.g. "123456" shows as "123456+"; nothing
			// is shown until setClickedView has found the text view
			if(text.length() >= 6){
				this.class_praise_text.setText(text+"+");
			}else{
				this.class_praise_text.setText(text);
			}
			
		}
	}
	
	/**
	 * Stores the count only; the shown text changes through setPariseText
	 */
	public void setPariseCount(int count){
		this.paisecount = count;
		
	}
	
	public void setClassId(int id){
		this.class_id = id;
	}
	
	public void setClickedView(ViewGroup vg) {
		if (vg != null) {
			vg.addView(opt_btn_layout);
			// After attaching, opt_btn_layout points at the R.id.opt_btn view inside vg, and the
			// lookups below search within it
			opt_btn_layout = ((LinearLayout) vg.findViewById(R.id.opt_btn));
			class_praise_icon = ((ImageView) this.findViewById(R.id.class_praise_icon));
			class_praise_text = ((TextView) this.findViewById(R.id.class_praise_text));
			class_comment_icon = ((ImageView) this.findViewById(R.id.class_comment_icon));
			class_comment_text = ((TextView) this.findViewById(R.id.class_comment_text));
			class_share_icon = ((ImageView) this.findViewById(R.id.class_share_icon));
			class_share_text = ((TextView) this.findViewById(R.id.class_share_text));
			praise_layout = ((RelativeLayout) this.findViewById(R.id.praise_layout));
			class_comment_layout = ((RelativeLayout) this.findViewById(R.id.class_comment_layout));
			share_layout = ((RelativeLayout) this.findViewById(R.id.share_layout));
			praise_layout.setOnTouchListener(this);
			class_comment_layout.setOnTouchListener(this);
			share_layout.setOnTouchListener(this);
			chageIcon();
		}
	}

	// Looks up a view inside the button bar layout, returning null on failure
	private View findViewById(int id){
		View view = null;
		if(opt_btn_layout != null){
			try{
				view = opt_btn_layout.findViewById(id);
			}catch(Exception e){
				
			}
		}
		return view;
	}
	
	public void setOnSelectChange(OnSelectChange chg){
		change = chg;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The praise request fires on press, before the finger is lifted
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(v.getId() == R.id.praise_layout){
				flag = 0;
				gotoPraise();
			}else if(v.getId() == R.id.class_comment_layout){
				flag = 1;
			}else if(v.getId() == R.id.share_layout){
				flag = 2;
			}
			changeStyle(flag,false);
		}
		
		if(event.getAction() == MotionEvent.ACTION_UP){
			changeStyle(flag,true);
			change.OnSelectChangeListen(flag);
		}
		
		// Returning true keeps the gesture so the ACTION_UP event arrives here
		return true;
	}
	
	public void gotoPraise() {
		RequestParams params = this.httpInteractive.getRequestParams();
		params.put("id", class_id);
		// status asks for the opposite state: 1 when not yet praised, 0 to withdraw; any other
		// is_praise value sends no status
		if(is_praise == 1){
			params.put("status", 0);
		}
		if(is_praise == 0){
			params.put("status", 1);
		}
		params.put("__session", utils.getSession());
		this.httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				
				Log.v("devlog","点赞返回的数据>>>>>>>>>>>>>>>>>>>："+data);
				
				if (data != null) {
					try {
						JsonObject object = HttpJsonParser.getJsonObject(data);
						int return_code = object.get("code").getAsInt();
						if (return_code == 0) {
							// is_praise is read when the reply arrives; e.g. count 5 and is_praise
							// 0 become 6 and 1, and withdrawing from 0 stays at 0
							if(is_praise==1){
								paisecount -= 1;
								if(paisecount < 0){
									paisecount = 0;
								}
								is_praise = 0;
								setPariseText(paisecount+"");
								chageIcon();
							}else if(is_praise==0){
								paisecount += 1;
								is_praise = 1;
								setPariseText(paisecount+"");
								chageIcon();
							}
							
						}
					} catch (Exception e) {
						CrashHandler.trackLog(e);
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onCodeError(int statusCode, int code) {

			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				
			}

			@Override
			public void onFailure(int statusCode, int code) {
				
			}
		});

		this.httpInteractive.post("/v5/teacher/praise", params);
	}
	
	private void changeStyle(int type,boolean isup){
		// isup false shows the pressed icon with #999999 text, true shows the normal icon with
		// #f28292 text; a type outside 0 to 2 changes nothing
		switch (type) {
		case 0:
			if(isup){
				class_praise_icon.setImageResource(image_id);
				class_praise_text.setTextColor(Color.parseColor("#f28292"));
			}else{
				class_praise_icon.setImageResource(R.drawable.class_praise1);
				class_praise_text.setTextColor(Color.parseColor("#999999"));
			}
			break;
		case 1:
			if(isup){
				class_comment_icon.setImageResource(R.drawable.class_comment2);
				class_comment_text.setTextColor(Color.parseColor("#f28292"));
			}else{
				class_comment_icon.setImageResource(R.drawable.class_comment1);
				class_comment_text.setTextColor(Color.parseColor("#999999"));
			}
			break;
		case 2:
			if(isup){
				class_share_icon.setImageResource(R.drawable.class_share2);
				class_share_text.setTextColor(Color.parseColor("#f28292"));
			}else{
				class_share_icon.setImageResource(R.drawable.class_share1);
				class_share_text.setTextColor(Color.parseColor("#999999"));
			}
			break;
		}
	}

}
