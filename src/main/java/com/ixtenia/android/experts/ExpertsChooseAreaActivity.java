/*
 * Android screen that lets the user pick a province, city and district from three side-by-side
 * lists, all filled from one server response, then opens the hospital chooser with the three
 * chosen ids. getAreaData posts a request tagged with the session; when the reply has code 0, Gson
 * parses its "list" into areaBeans. showUI then fills every adapter with the first province, that
 * province's cities and its first city's districts. Province and city clicks rebuild the lists
 * below them in place, and a district click starts the next screen. Result codes from that screen
 * either reload the data or close this one.
 */
package com.ixtenia.android.experts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.AreaBean;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 选择地区.
 */
public class ExpertsChooseAreaActivity extends BaseActivity {

	private TextView title_desc;
	private ImageView title_back;
	
	private ListView lvProvince;
	private ListView lvCity;
	private ListView lvDistrict;
	
	private AreaDataAdapter adapterProvince;
	private AreaDataAdapter adapterCity;
	private AreaDataAdapter adapterDistrict;
	
	private HttpInteractive httpInstance;
	private Gson gson;
	/**
	 * Parsed server reply, set in the getAreaData callbacks and read by showUI and by every click
	 * handler to find the cities and districts under a row.
	 */
	private List<AreaBean> areaBeans;
	
	private CustomeredProgressDialog pdialog;
	
	/**
	 * Built fresh by each showUI call and passed to the adapters by reference, so the click
	 * handlers clear and refill the same list objects the adapters draw from.
	 */
	private List<DataBean> listProvince;
	private List<DataBean> listCity;
	private List<DataBean> listDistrict;
	
	/**
	 * Ids sent to the next screen; showUI and the province and city clicks keep them in step with
	 * the highlighted rows.
	 */
	private String provinceID;  //省份id
	private String cityID;		//城市id
	private String districtID;	//地区id
	
	/**
	 * One-based index of the last clicked province, with -1 meaning none has been clicked since
	 * the last showUI. Clicking the third province stores 3, and a later city click reads
	 * areaBeans.get(2).
	 */
	private int provinceFlage = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView; the custom title layout is
		// then applied with setFeatureInt.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.expers_choose_area);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		// Order matters: adapters must exist before initData attaches them, and views must be
		// found before initListener sets listeners on them.
		initVariable();
		initView();
		initListener();
		initData();
	}
	
	private void initVariable() {
		adapterProvince = new AreaDataAdapter(this, 1);
		adapterCity = new AreaDataAdapter(this, 2);
		adapterDistrict = new AreaDataAdapter(this, 3);
		
		gson = new Gson();
		httpInstance = HttpInteractive.getInstance(this);
	}

	private void initView() {
		
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_desc.setText("选择地区");
		title_back.setImageResource(R.drawable.title_back_red);
		
		lvProvince = (ListView) findViewById(R.id.lvProvince);
		lvCity = (ListView) findViewById(R.id.lvCity);
		lvDistrict = (ListView) findViewById(R.id.lvDistrict);
	}
	
	private void initListener() {
		
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Stored one-based so that -1 can keep meaning "no province clicked".
				provinceFlage = position+1;
				
				adapterProvince.setChoosePosition(position);
				adapterProvince.notifyDataSetChanged();
				
				// This list is the same object the city adapter holds, so clearing it here empties
				// what that adapter shows until setData and notifyDataSetChanged run.
				listCity.clear();
				
				List<AreaBean.City> cities = areaBeans.get(position).getCity();

				for (int i = 0; i < cities.size(); i++) {
					DataBean dataBean = new DataBean();
					String cityName = cities.get(i).getCity_name();
					String cityId = cities.get(i).getCity_id();
					dataBean.setId(cityId);
					dataBean.setName(cityName);
					listCity.add(dataBean);
				}
				
				provinceID = areaBeans.get(position).getProvince_id();
				
				adapterCity.setData(listCity);
				// Selection resets to the first city, and the district list below is built from
				// that first city so that it matches cityID.
				adapterCity.setChoosePosition(0);
				adapterCity.notifyDataSetChanged();
				
				listDistrict.clear();
				
				// Assumes every province has at least one city; get(0) throws on an empty city
				// list.
				List<AreaBean.District> districts = areaBeans.get(position).getCity().get(0).getDistrict();
				
				for (int i = 0; i < districts.size(); i++) {
					DataBean dataBean = new DataBean();
					String disName = districts.get(i).getDistrict_name();
					String disId = districts.get(i).getDistrict_id();
					dataBean.setId(disId);
					dataBean.setName(disName);
					listDistrict.add(dataBean);
				}
				
				cityID = areaBeans.get(position).getCity().get(0).getCity_id();
				
				adapterDistrict.setData(listDistrict);
				adapterDistrict.setChoosePosition(0);
				adapterDistrict.notifyDataSetChanged();
			}
		});
		
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapterCity.setChoosePosition(position);
				adapterCity.notifyDataSetChanged();
				
				listDistrict.clear();
				
				// With no province clicked, the first province is used, which matches showUI
				// highlighting row 0.
				if(provinceFlage == -1){
					provinceFlage = 1;
				}
				
				List<AreaBean.District> districts = areaBeans.get(provinceFlage-1).getCity().get(position).getDistrict();
				
				cityID = areaBeans.get(provinceFlage-1).getCity().get(position).getCity_id();
				
				for (int i = 0; i < districts.size(); i++) {
					DataBean dataBean = new DataBean();
					String disName = districts.get(i).getDistrict_name();
					String disId = districts.get(i).getDistrict_id();
					dataBean.setId(disId);
					dataBean.setName(disName);
					listDistrict.add(dataBean);
				}
				
				adapterDistrict.setData(listDistrict);
				adapterDistrict.setChoosePosition(0);
				adapterDistrict.notifyDataSetChanged();
			}
		});
		
		lvDistrict.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ExpertsChooseAreaActivity.this, ExpertsChooseHospitalActivity.class); 
				
				// This local shadows the field; the next line copies it into the field.
				String districtID = ((DataBean) adapterDistrict.getItem(position)).getId();	//区域id
				ExpertsChooseAreaActivity.this.districtID = districtID;

				intent.putExtra("p_id", provinceID);
				intent.putExtra("c_id", cityID);
				intent.putExtra("d_id", districtID);
				
				// The request code is 100, but onActivityResult looks only at the result code.
				startActivityForResult(intent, 100);
			}
		});
	}
	
	private void initData() {
		lvProvince.setAdapter(adapterProvince);
		lvCity.setAdapter(adapterCity);
		lvDistrict.setAdapter(adapterDistrict);
		
		//获取地区数据
		getAreaData();
	}
	
	/**
	 * 获取地区数据.
	 */
	private void getAreaData() {
		// The dialog is shown for the length of the request, and each of the four callbacks
		// dismisses it.
		pdialog = CustomeredProgressDialog.createDialog(new Handler(), ExpertsChooseAreaActivity.this, true);
		
		RequestParams params = httpInstance.getRequestParams(); 
		params.put("__session", UserInfoUtils.get(ExpertsChooseAreaActivity.this).getSession());
		
		// The listener is set before the post so that this request's reply is handled by these
		// callbacks.
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			
			@Override
			public void onSuccess(int statusCode, int code, String content) {
				
				if(pdialog != null){
					pdialog.dismiss();
				}
				
				if(null != content){
					
					try{
						JSONTokener jsonTokener = new JSONTokener(content);
						JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
						int returnCode = jsonObject.getInt("code");
						
						// Only code 0 is parsed; any other code leaves the lists as they were,
						// with no message.
						if(returnCode == 0){
							String info = jsonObject.getString("list");
							
							areaBeans = gson.fromJson(info, new TypeToken<List<AreaBean>>(){}.getType());
							
							if(null != areaBeans && areaBeans.size() > 0){
								httpInstance.setSaveAble(true);
								showUI();
							}else{
								httpInstance.setSaveAble(false);
								Toast.makeText(ExpertsChooseAreaActivity.this, "没有相关数据", Toast.LENGTH_LONG).show();
							}
						}
					}catch(Exception e){
						// Any failure is caught here, printed and logged, and the lists keep their
						// old contents. That includes a body that is not a JSON object, which
						// fails the cast, and a missing key.
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
			}
			
			@Override
			public void onNetWorkError(int statusCode, int errorCode,String content) {
				
				if(pdialog != null){
					pdialog.dismiss();
				}
				
				if(null != content){
					
					try{
						JSONTokener jsonTokener = new JSONTokener(content);
						JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
						int returnCode = jsonObject.getInt("code");
						
						if(returnCode == 0){
							String info = jsonObject.getString("list");
							
							areaBeans = gson.fromJson(info, new TypeToken<List<AreaBean>>(){}.getType());
							
							if(null != areaBeans && areaBeans.size() > 0){
								showUI();
							}else{
								Toast.makeText(ExpertsChooseAreaActivity.this, "没有相关数据", Toast.LENGTH_LONG).show();
							}
						}
					}catch(Exception e){
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, int errorCode) {
				
				if(pdialog != null){
					pdialog.dismiss();
				}
			}

			@Override
			public void onCodeError(int statusCode, int code) {

				if(pdialog != null){
					pdialog.dismiss();
				}
			}
		});
		
		httpInstance.post("/v1/angelexperts/getcity", params);
	}
	
	/**
	 * Builds new lists on every call, so a reload replaces the adapters' data rather than adding
	 * to it. provinceFlage is reset so that city clicks again refer to province 0. Requires at
	 * least one province, and that the first province has at least one city.
	 */
	private void showUI() {
		listProvince = new ArrayList<DataBean>();
		listCity = new ArrayList<DataBean>();
		listDistrict = new ArrayList<DataBean>();
		
		for (int i = 0; i < areaBeans.size(); i++) {
				
			DataBean dataBean = new DataBean();
			String priName = areaBeans.get(i).getProvince_name();	//省份名称
			String id = areaBeans.get(i).getProvince_id();
			dataBean.setId(id);
			dataBean.setName(priName);
			listProvince.add(dataBean);
		}
		
		provinceID = areaBeans.get(0).getProvince_id();
		provinceFlage = -1;
		
		List<AreaBean.City> cities = areaBeans.get(0).getCity();

		for (int i = 0; i < cities.size(); i++) {
			DataBean dataBean = new DataBean();
			String cityName = cities.get(i).getCity_name();
			String id = cities.get(i).getCity_id();
			dataBean.setId(id);
			dataBean.setName(cityName);
			listCity.add(dataBean);
		}
		
		cityID = areaBeans.get(0).getCity().get(0).getCity_id();
		
		List<AreaBean.District> districts = areaBeans.get(0).getCity().get(0).getDistrict();
		
		for (int i = 0; i < districts.size(); i++) {
			DataBean dataBean = new DataBean();
			String disName = districts.get(i).getDistrict_name();
			String id = districts.get(i).getDistrict_id();
			dataBean.setId(id);
			dataBean.setName(disName);
			listDistrict.add(dataBean);
		}
		
		adapterProvince.setData(listProvince);
		adapterProvince.setChoosePosition(0);
		adapterProvince.notifyDataSetChanged();
		
		adapterCity.setData(listCity);
		adapterCity.setChoosePosition(0);
		adapterCity.notifyDataSetChanged();
		
		adapterDistrict.setData(listDistrict);
		adapterDistrict.setChoosePosition(0);
		adapterDistrict.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result 35 requests the area data again; 36 and 20 close this screen; any other code is
		// ignored.
		switch (resultCode) {
		case 35:
			getAreaData();
			break;
		case 36:
			finish();
			break;
		case 20:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * List adapter shared by all three columns; mType picks how a row is styled, and
	 * choosePosition marks the highlighted row.
	 */
	public class AreaDataAdapter extends BaseAdapter {

		private List<DataBean> mData = new ArrayList<DataBean>();
		private LayoutInflater mInflater;
		
		/**
		 * Starts at -1, so no row is highlighted until setChoosePosition is called.
		 */
		private int choosePosition = -1;
		private int mType;

		/**
		 * 构造函数.
		 * 
		 * @param pContext
		 * @param type 1 省  2 城市 3区
		 */
		public AreaDataAdapter(Context pContext, int type) {
			mInflater = LayoutInflater.from(pContext);
			mType = type;
		}

		public void setData(List<DataBean> infos) {
			if (mData != null) {
				mData = null;
			}
			// Keeps the caller's list itself, not a copy, so later changes to it show after
			// notifyDataSetChanged. The cast requires an ArrayList.
			mData = (ArrayList<DataBean>) infos;
		}
		
		public void setChoosePosition(int index){
			choosePosition = index;
		}

		@Override
		public int getCount() {
			// A null list yields zero rows instead of an exception.
			return (null == mData) ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// Recycled rows keep their ViewHolder in the view tag, so the inflate and findViewById
			// calls happen only for new rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = (View) mInflater.inflate(R.layout.expers_area_item, null);
				holder.ivAreaIcon = (ImageView) convertView.findViewById(R.id.ivAreaIcon);
				holder.tvAreaName = (TextView) convertView.findViewById(R.id.tvAreaName);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Recycled rows keep their old background and icon state, so every branch sets both
			// the chosen and the plain state. Province rows show the icon only on the chosen row,
			// city rows change only the background, and district rows all look the same whatever
			// is chosen.
			if(mType == 1){
				if(position == choosePosition){
					convertView.setBackgroundResource(R.drawable.list_item_bg);
					holder.ivAreaIcon.setVisibility(View.VISIBLE);
				}else{
					convertView.setBackgroundResource(R.color.dark_gray_border);
					holder.ivAreaIcon.setVisibility(View.GONE);
				}
			}else if(mType == 2){
				if(position == choosePosition){
					convertView.setBackgroundResource(R.drawable.list_item_bg);
				}else{
					convertView.setBackgroundResource(R.color.gray_bg);
				}
			}else{
				convertView.setBackgroundResource(R.drawable.list_item_bg);
			}
			
			holder.tvAreaName.setText(mData.get(position).getName());
			
			return convertView;
		}

		public class ViewHolder {
			ImageView ivAreaIcon;	//地区icon
			TextView tvAreaName;	//地区名称
		}
	}
	
	/**
	 * Id and name pair for one row; the name is shown, and the district click reads the id.
	 */
	public class DataBean{
		private String id;
		private String name;
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	}
}
