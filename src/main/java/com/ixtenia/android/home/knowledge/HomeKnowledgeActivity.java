/*
 * Builds the knowledge hub screen: a custom title bar with a back arrow, a search field that
 * cannot be typed into, and four tiles. Each tile starts one of two knowledge screens with an
 * integer "type" extra, the search field opens the search screen, and the back arrow finishes the
 * activity. onCreate must request the custom title before setting content, and the views are
 * looked up only after both layouts are applied, so the init methods run in a fixed order.
 */
package com.ixtenia.android.home.knowledge;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;

/**
 * 首页知识入口
 * 
 */
public class HomeKnowledgeActivity extends BaseActivity implements OnClickListener {
	private ImageView title_back;// 返回键
	private TextView title_desc;// 标题描述
	/** 搜索框 **/
	private EditText etSearchEnter;
	/** 孕周动态信息 **/
	private RelativeLayout rlGestationalWeeks;
	/** 孕期知识 **/
	private RelativeLayout rlPregnancyKnowledge;
	/** 育儿动态信息 **/
	private RelativeLayout rlBabyMonth;
	/** 育儿知识 **/
	private RelativeLayout rlPrentingKnowledge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView; Android rejects the request
		// once content has been added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.home_knowledge);
		// Applied after the content view so that the title views looked up in initView are in
		// place when it runs.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		initVariable();
		initView();
		initListener();
		initData();
	}

	/**
	 * 初始化变量
	 */
	private void initVariable() {
	}

	/**
	 * 初始化控件变量
	 */
	private void initView() {
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		Resources resources = getResources();
		title_desc.setText(resources.getString(R.string.home_knowledge));
		title_back.setImageResource(R.drawable.title_back_red);

		etSearchEnter = (EditText) findViewById(R.id.etSearchEnter);
		etSearchEnter.setHint(resources.getString(R.string.home_search_hint));
		// TYPE_NULL keeps the soft keyboard from opening, so the field acts as a button that leads
		// to the search screen instead of taking text.
		etSearchEnter.setInputType(InputType.TYPE_NULL);

		rlGestationalWeeks = (RelativeLayout) findViewById(R.id.rlGestationalWeeks);
		rlPregnancyKnowledge = (RelativeLayout) findViewById(R.id.rlPregnancyKnowledge);
		rlBabyMonth = (RelativeLayout) findViewById(R.id.rlBabyMonth);
		rlPrentingKnowledge = (RelativeLayout) findViewById(R.id.rlPrentingKnowledge);
	}

	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		title_back.setOnClickListener(this);
		
		rlGestationalWeeks.setOnClickListener(this);
		rlPregnancyKnowledge.setOnClickListener(this);
		rlBabyMonth.setOnClickListener(this);
		rlPrentingKnowledge.setOnClickListener(this);
		
		// In touch mode the first tap on a focusable field only gives it focus and fires no click,
		// so the focus listener opens search on that tap and the click listener below handles
		// later taps while the field keeps focus.
		etSearchEnter.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Intent intent = new Intent(HomeKnowledgeActivity.this,
							HomeKnowledgeSearchActivity.class);
					startActivity(intent);
				}
			}
		});
		etSearchEnter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeKnowledgeActivity.this,
						HomeKnowledgeSearchActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
	}

	@Override
	public void onClick(View v) {
		// Tiles pair up by type: rlGestationalWeeks and rlPregnancyKnowledge send 1, rlBabyMonth
		// and rlPrentingKnowledge send 2; the first of each pair opens HomeTimeKnowledgeActivity
		// and the second HomeKnowledgeListActivity, which reads the value as its type.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
			
		case R.id.rlGestationalWeeks:
			Intent intent = new Intent(this,HomeTimeKnowledgeActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.rlPregnancyKnowledge:
			Intent intent1 = new Intent(this,HomeKnowledgeListActivity.class);
			intent1.putExtra("type", 1);
			startActivity(intent1);
			break;
		case R.id.rlBabyMonth:
			Intent intent2 = new Intent(this,HomeTimeKnowledgeActivity.class);
			intent2.putExtra("type", 2);
			startActivity(intent2);
			break;
		case R.id.rlPrentingKnowledge:
			Intent intent3 = new Intent(this,HomeKnowledgeListActivity.class);
			intent3.putExtra("type", 2);
			startActivity(intent3);
			break;

		default:
			break;
		}
	}
}
