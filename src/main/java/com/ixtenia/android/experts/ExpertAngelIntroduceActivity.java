/*
 * Shows the explanation page for angel experts or doctor experts by posting a "type" parameter to
 * the server and rendering the returned page in a WebView.
 */
package com.ixtenia.android.experts;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.http.HttpInteractive;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

/**
 * 妈妈天使
 */
public class ExpertAngelIntroduceActivity extends BaseActivity implements View.OnClickListener{

	private HttpInteractive httpInstance;
	
	private ImageView title_back;
	
	private TextView title_desc;
	
	private WebView wb;
	
	private int reqType;
	
	private Gson gson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.expert_angel_introduce);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		httpInstance = HttpInteractive.getInstance(this);
		gson = new Gson();
		// The intent key differs in case from the detail screen's "reqtype"; the default of 3
		// selects the angel title.
		reqType = this.getIntent().getIntExtra("reqType", 3);
		init();
	}
	
	private void init(){
		title_back = (ImageView)findViewById(R.id.title_back);
		title_desc = (TextView)findViewById(R.id.title_desc);
		wb = (WebView)findViewById(R.id.wb);
		
		title_back.setImageResource(R.drawable.title_back_red);
		title_back.setOnClickListener(this);
		// The value 3 picks the angel title, and any other value picks the doctor title; the same
		// value is sent as type.
		if(reqType==3){
			title_desc.setText(this.getString(R.string.expert_angel));
		}else{
			title_desc.setText(this.getString(R.string.expert_doctor));
		}
		RequestParams param = httpInstance.getRequestParams();
		param.put("type", reqType);
		// The parameters' string form becomes the raw POST body that the WebView sends.
		byte[] btys = param.toString().getBytes(); 
		wb.postUrl(HttpInteractive.serverUrl("http://api.app.example/v1/angelexperts/getexplain"), btys);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_back:
			finish();
			break;
		}
	}

}
