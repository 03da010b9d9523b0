/*
 * Shows a dialog that lists a user's health records for one record type, loaded page by page from
 * the "/v4/health/list" endpoint and shown in a ListView through the inner DataAdapter. The
 * constructor maps the caller's record type to a server request type, sets the column titles and
 * unit, builds the list and fires the first request. Scrolling to the bottom while idle requests
 * the next page, and the shared pagenum, listData and adapter fields are updated from the HTTP
 * callbacks. Tapping a row opens RulerActivity with the row's value and limits, then dismisses the
 * dialog.
 */
package com.ixtenia.android.home.record;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.HealthListBean;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Must be built with an Activity, because rows start RulerActivity with startActivityForResult on
 * it.
 */
public class ShowDataWindow extends Dialog implements View.OnClickListener{

	/**
	 * Holds the constructor's Context cast to Activity, so passing any other Context throws
	 * ClassCastException there.
	 */
	Activity context;
	private ListView dataListView;
	/**
	 * Next page to request, starting at 1; it goes up by one only when a page returns items.
	 */
	private int pagenum = 1;
	/**
	 * Accumulated rows of every loaded page; the adapter is handed this list after each successful
	 * load.
	 */
	List<HealthListBean.HealthItem> listData;
	private HttpInteractive httpInteractive;
	private Gson gson;
	/**
	 * Server-side type sent as the "type" parameter, derived from the record type by
	 * putRequestType; it also selects the row layout and which item fields are shown.
	 */
	private int requestType;
	/**
	 * Record type as given by the caller; it picks titles and unit, and a row click may overwrite
	 * it with 2 or 3 before it is sent as the "recordType" extra.
	 */
	private int r_type;
	DataAdapter adapter;
	/**
	 * Unit suffix appended to every displayed value; it stays null for a type outside 1 to 6.
	 */
	String record_unit;
	
	public ShowDataWindow(Context context, int recordType) {
		super(context,R.style.CustomDialogAnimation);
		this.context = (Activity)context;
		this.httpInteractive = HttpInteractive.getInstance(this.context);
		this.gson = new Gson();
		// Must run before startRequest so that the first request carries the mapped type rather
		// than 0.
		this.putRequestType(recordType);
		this.r_type = recordType;
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.record_data_show, null);
		setContentView(view);
		
		ImageView close_btn = (ImageView) view.findViewById(R.id.close_btn);
		close_btn.setOnClickListener(this);
		
		
		TextView mid_title = (TextView) view.findViewById(R.id.mid_title);
		TextView right_title = (TextView) view.findViewById(R.id.right_title);

		// Called before any row is drawn because it also sets record_unit, which the row text
		// uses.
		HashMap<String, String> titles = getTitleByType(r_type);

		dataListView = (ListView)view.findViewById(R.id.data_list);
		if(titles.get("mid")!=null){
			mid_title.setText(titles.get("mid"));
		}
		if(titles.get("right")!=null){
			right_title.setText(titles.get("right"));
		}
		// initList has to come before startRequest, since the request callbacks write into
		// listData and the adapter it creates.
		initList();
		this.startRequest();
		
	}
	
	
	/**
	 * Translates the record type to the server type: 1 stays 1, 2 and 3 both become 2 (blood
	 * pressure), 4 becomes 5, 5 becomes 4 and 6 becomes 3. For example, type 6 sends 3, which
	 * getView reads as head circumference.
	 */
	private void putRequestType(int type){
		switch(type){
		case 1:
			requestType = 1;
			break;
		case 2:
		case 3:
			requestType = 2;
			break;
		case 4:
			requestType = 5;
			break;
		case 5:
			requestType = 4;
			break;
		case 6:
			requestType = 3;
			break;
			// Any other type leaves requestType at 0, so no value case in getView matches.
			default:break;
		}
	}
	
	private void initList(){
		listData = new ArrayList<HealthListBean.HealthItem>();
		adapter = new DataAdapter(r_type);
		dataListView.setAdapter(adapter);

		// Loads the next page when the user stops scrolling with the last row in view.
		dataListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				private int lastItemIndex;// 当前ListView中最后一个Item的索引

						public void onScrollStateChanged(AbsListView view,
								int scrollState) {

							// Scroll state 0 is the idle state; with 20 rows loaded, the check
							// passes only when lastItemIndex is 19.
							if (scrollState == 0
									&& lastItemIndex == (adapter.getCount() - 1)) {
								//以上判断为当滚动条已经到达当前页数据的最底部且不再滚动时加载下一页数据，但并没有考虑拖拽滚动条
								
								ShowDataWindow.this.startRequest();
								// Disabling the list blocks repeated scroll triggers while a page
								// is loading; every callback in startRequest enables it again.
								dataListView.setEnabled(false);
							}
						}
						
						public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
							// Index of the last visible row, e.g. first 15 plus 5 visible gives
							// 19.
							lastItemIndex = firstVisibleItem + visibleItemCount - 1;
						}
					});
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Posts one page request for the current requestType and pagenum with the user's session; the
	 * listener set here replaces any earlier one on the shared HttpInteractive instance.
	 */
	public void startRequest(){
		RequestParams params = this.httpInteractive.getRequestParams();
		String session = UserInfoUtils.get(context).getSession();
		params.put("type", requestType);
		params.put("page", pagenum);
		params.put("__session", session);
		this.httpInteractive.setSaveAble(false);
		// Tags the request with the request type as a string, e.g. "2" for blood pressure.
		this.httpInteractive.setTag(""+requestType);
		  this.httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			  
				@Override
				public void onSuccess(int statusCode, int code, String data) {
					dataListView.setEnabled(true);
					if(data!=null){
						try {
							
							HealthListBean beans = gson.fromJson(data,HealthListBean.class);
							List<HealthListBean.HealthItem> tempData = null;
							if(beans!=null){
								tempData = beans.getList();
							}
							// An empty reply only resets the list when it is for page 1; an empty
							// later page leaves the loaded rows and pagenum unchanged, so
							// scrolling again asks for the same page.
							if(tempData==null||tempData.size()<=0){
								if(pagenum ==1){
									listData.clear();
									adapter.setList(listData);
									adapter.notifyDataSetChanged();
								}
							} else{
								
								httpInteractive.setSaveAble(true);
								
								// Page 1 replaces the old rows and later pages append. For
								// example, after page 1 returns 20 items, pagenum becomes 2 and
								// the next scroll asks for page 2.
								if(pagenum==1){
									listData.clear();
								}
								pagenum++;
								listData.addAll(tempData);
								adapter.setList(listData);
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
							CrashHandler.trackLog(e);
						}

					}
					
				}
				@Override
				public void onCodeError(int statusCode, int code) {
					dataListView.setEnabled(true);
				}
				@Override
				public void onNetWorkError(int statusCode, int code, String data) {
					// Even on a network error, any data the callback supplies is parsed and, if it
					// has items, replaces the whole list.
					dataListView.setEnabled(true);
					if(data!=null){
						try {
							HealthListBean beans = gson.fromJson(data,HealthListBean.class);
							List<HealthListBean.HealthItem> tempData = null;
							if(beans!=null){
								tempData = beans.getList();
							}
							if (tempData!=null&&tempData.size()>0) {
								httpInteractive.setSaveAble(true);
								// Resets paging so that the next successful reply is treated as
								// page 1 and clears these rows.
								pagenum = 1;

								// listData now points at the parsed list itself, so later appends
								// and clears act on that list.
								listData = tempData;
								adapter.setList(listData);
								adapter.notifyDataSetChanged();
							
							}
						} catch (Exception e) {
							e.printStackTrace();
							CrashHandler.trackLog(e);
						}

					}
					
				}
				@Override
				public void onFailure(int statusCode, int code) {
					dataListView.setEnabled(true);
				}
			});
		  this.httpInteractive.post("/v4/health/list",params);
	}
	
	
	/**
	 * Builds the titles for the record type and sets record_unit as a side effect. For example,
	 * type 5 gives the month-age and height titles with unit "cm". An unknown type returns an
	 * empty map, and the constructor then keeps the layout's own titles.
	 */
	private HashMap<String,String> getTitleByType(int type){
		HashMap<String, String> titles = new HashMap<String, String>();
		Resources rs = this.context.getResources();
		switch(type){
		case 1:
			titles.clear();
			titles.put("left", rs.getString(R.string.showdata_date));
			titles.put("mid", rs.getString(R.string.showdata_weekage));
			titles.put("right", rs.getString(R.string.showdata_weight));
			record_unit = "kg";
			break;
		case 2:
		case 3:
			titles.clear();
			titles.put("left", rs.getString(R.string.showdata_date));
			titles.put("mid", rs.getString(R.string.showdata_weekage));
			titles.put("right", rs.getString(R.string.showdata_pressure));
			record_unit = "mmhg";
			break;
		case 4:
			titles.clear();
			titles.put("left", rs.getString(R.string.showdata_date));
			titles.put("mid", rs.getString(R.string.showdata_monthage));
			titles.put("right", rs.getString(R.string.showdata_weight));
			record_unit = "kg";
			break;
		case 5:
			titles.clear();
			titles.put("left", rs.getString(R.string.showdata_date));
			titles.put("mid", rs.getString(R.string.showdata_monthage));
			titles.put("right", rs.getString(R.string.showdata_hight));
			record_unit = "cm";
			break;
		case 6:
			titles.clear();
			titles.put("left", rs.getString(R.string.showdata_date));
			titles.put("mid", rs.getString(R.string.showdata_monthage));
			titles.put("right", rs.getString(R.string.showdata_head));
			record_unit = "cm";
			break;
		}
		return titles;
	}

	@Override
	public void onClick(View v) {
		this.dismiss();
	}

	
	/**
	 * Adapts healthDatas to rows; it reads the outer requestType, record_unit and r_type directly.
	 */
	class DataAdapter extends BaseAdapter{

		List<HealthListBean.HealthItem> healthDatas;
		Holder holder;
		
		public float putvalue = 0,putvalue_low=0;
		
		int recordType;
		
		public DataAdapter(int type){
			this.recordType = type;
		}
		
		public void setList(List<HealthListBean.HealthItem> list){
			this.healthDatas = list;
		}
		
		@Override
		public int getCount() {
			// The list is null until the first setList, so the count is 0 and no rows are drawn
			// before the first reply.
			return healthDatas!=null?healthDatas.size():0;
		}

		@Override
		public Object getItem(int position) {
			return healthDatas!=null?healthDatas.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows use the two-line pressure layout only when requestType is 2; recycled rows
			// reuse the Holder stored in their tag.
			if(convertView==null){
				holder = new Holder();
				if(requestType!=2){
					convertView=  LayoutInflater.from(context).inflate(R.layout.record_data_item, null);
				} else{
					convertView=  LayoutInflater.from(context).inflate(R.layout.record_press_data_item, null);
				}
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.days = (TextView) convertView.findViewById(R.id.days);
				holder.info1 = (TextView) convertView.findViewById(R.id.info1);
				holder.info2 = (TextView) convertView.findViewById(R.id.info2);
				holder.trend_row = (ImageView) convertView.findViewById(R.id.trend_row);
				holder.item_layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
				
				// The low-pressure views exist only in the pressure layout, so they are looked up
				// only for type 2.
				if(requestType==2){
					holder.date_low = (TextView) convertView.findViewById(R.id.date_low);
					holder.days_low = (TextView) convertView.findViewById(R.id.days_low);
					holder.info_low1 = (TextView) convertView.findViewById(R.id.info_low1);
					holder.info_low2 = (TextView) convertView.findViewById(R.id.info_low2);
					holder.trend_low_row = (ImageView) convertView.findViewById(R.id.trend_low_row);
					holder.item_layout_low = (RelativeLayout) convertView.findViewById(R.id.item_layout_low);
				}
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}

			final HealthListBean.HealthItem h_item = healthDatas.get(position);
			
			if(h_item!=null){
				String date_format,date_str;
				date_format = h_item.getDate_format();
				date_str = h_item.getDate_str();
				
				holder.date.setText(date_format);
				holder.days.setText(date_str);
				float itemvalue = 0;
				// Starts at -2 so that an unmatched request type leaves the trend as one that
				// dealInfoType1 ignores.
				int trend = -2;
				float offset=0;
					
				switch(requestType){
				case 1:
					itemvalue = h_item.getMama_weight();
					trend = h_item.getMama_weight_trend();
					offset = h_item.getMama_weight_offset();
					break;
				case 2:
					itemvalue = h_item.getMama_hbp();
					trend = h_item.getMama_hbp_trend();
					offset = h_item.getMama_hbp_offset();
					break;
				case 3:
					itemvalue = h_item.getBaby_hc();
					trend = h_item.getBaby_hc_trend();
					offset = h_item.getBaby_hc_offset();
					break;
				case 4:
					itemvalue = h_item.getBaby_height();
					trend = h_item.getBaby_height_trend();
					offset = h_item.getBaby_height_offset();
					break;
				case 5:
					itemvalue = h_item.getBaby_weight();
					trend = h_item.getBaby_weight_trend();
					offset = h_item.getBaby_weight_offset();
					break;
				}
				// For blood pressure this first unlabelled text is replaced by the labelled call
				// just below.
				dealInfoType1(trend,itemvalue,holder,"",offset);
				
				if(requestType == 2){//如果是血压类型，则进行血压数据展示
					dealInfoType1(trend,itemvalue,holder,context.getString(R.string.showdata_hight_pressure),offset);
					holder.date_low.setText(date_format);
					holder.days_low.setText(date_str);
					
					// The second line of a pressure row shows the low pressure with its own trend
					// and offset.
					itemvalue = h_item.getMama_lbp();
					trend = h_item.getMama_lbp_trend();
					offset = h_item.getMama_lbp_offset();

					dealInfoType2(trend,itemvalue,holder,context.getString(R.string.showdata_low_pressure),offset);
					// Tapping the low-pressure line opens the ruler in low mode, type 3.
					holder.item_layout_low.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PutRuler values = getRulerValue(h_item,requestType);
							//给值进行下低压判断
							if(requestType == 2){//如果是血压类型，则将值做下处理
								// Setting r_type to 3 makes putValue send the low value as
								// currentValue and the lsta limits.
								r_type = 3;
							}
							Intent intent = new Intent(context,RulerActivity.class);
							putValue(intent,values,r_type);
							context.startActivityForResult(intent, 0);
							ShowDataWindow.this.dismiss();
						}
					});
				}
				
				// Tapping the main line opens RulerActivity for the row's value and dismisses this
				// dialog.
				holder.item_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PutRuler values = getRulerValue(h_item,requestType);
						Intent intent = new Intent(context,RulerActivity.class);
						//给值进行高压判断
						if(requestType == 2){//如果是血压类型，则将值做下处理
							// For blood pressure the main line is always the high value, so type 2
							// is sent; other kinds send the caller's record type unchanged.
							r_type = 2;
						}
						putValue(intent,values,r_type);
						context.startActivityForResult(intent, 0);
						ShowDataWindow.this.dismiss();
					}
				});
					
			}	
		
			return convertView;
		}
		
		
		/**
		 * Fills the extras for RulerActivity. Types 2 and 3 carry both pressures and pick the hsta
		 * or lsta limits, and other types carry one value with the sta limits.
		 */
		public void putValue(Intent intent , PutRuler putbean,int type){
			intent.putExtra("recordType", type);
			intent.putExtra("date",putbean.time_stamp);
			// For example, with high 120 and low 80, type 3 sends currentValue 80, lowvalue 80 and
			// highvalue 120.
			if(type ==3){//低压类型
				intent.putExtra("currentValue", putbean.value_low);
				intent.putExtra("lowvalue",putbean.value_low);
				intent.putExtra("highvalue",putbean.value);
				intent.putExtra("minlimit",putbean.lsta_low_value);
				intent.putExtra("maxlimit",putbean.lsta_high_value);
			}else if(type==2){//高压类型
				intent.putExtra("currentValue", putbean.value);
				intent.putExtra("lowvalue",putbean.value_low);
				intent.putExtra("highvalue",putbean.value);
				intent.putExtra("minlimit",putbean.hsta_low_value);
				intent.putExtra("maxlimit",putbean.hsta_high_value);				
			}else{
				intent.putExtra("currentValue", putbean.value);
				intent.putExtra("minlimit",putbean.sta_low_value);
				intent.putExtra("maxlimit",putbean.sta_high_value);				
			}
		}
		
		
		
		/**
		 * Copies the value, date and limits of the requestType's field into a PutRuler; a null
		 * item gives null. Click handlers only call it for non-null items.
		 */
		private PutRuler getRulerValue(HealthListBean.HealthItem hitem,int type){
			PutRuler pruler = null;
			if(hitem==null){
				pruler = null;	
			}else{
				pruler = new PutRuler();
				pruler.time_stamp = hitem.getDate();
				
				switch(requestType){
				case 1:
					pruler.value = hitem.getMama_weight();
					// The limit list is read as index 0 for low and index 1 for high, so it needs
					// at least two entries.
					pruler.sta_low_value = hitem.getSta().get(0);
					pruler.sta_high_value = hitem.getSta().get(1);
					break;
				case 2:
					pruler.value = hitem.getMama_hbp();	
					pruler.value_low = hitem.getMama_lbp();
					pruler.hsta_high_value = hitem.getHsta().get(1);
					pruler.hsta_low_value = hitem.getHsta().get(0);
					pruler.lsta_high_value = hitem.getLsta().get(1);
					pruler.lsta_low_value = hitem.getLsta().get(0);
					break;
				case 3:
					pruler.value = hitem.getBaby_hc();			
					pruler.sta_low_value = hitem.getSta().get(0);
					pruler.sta_high_value = hitem.getSta().get(1);
					break;
				case 4:
					pruler.value = hitem.getBaby_height();	
					pruler.sta_low_value = hitem.getSta().get(0);
					pruler.sta_high_value = hitem.getSta().get(1);
					break;
				case 5:
					pruler.value = hitem.getBaby_weight();	
					pruler.sta_low_value = hitem.getSta().get(0);
					pruler.sta_high_value = hitem.getSta().get(1);
					break;
				}
				
			}
			return pruler;
		}
		
		/**
		 * Limits not filled for the current type stay at -1.
		 */
		public class PutRuler{
			
			public long time_stamp;
			public float value;
			public float value_low;
			
			public float sta_low_value = -1;
			public float sta_high_value = -1;
			
			public float hsta_low_value = -1;
			public float hsta_high_value = -1;
			
			public float lsta_low_value = -1;
			public float lsta_high_value = -1;
		}
		
		/**
		 * Caches a row's child views; the *_low fields are set only for pressure rows.
		 */
		class Holder{
			TextView date;
			TextView days;
			TextView info1,info_low;
			ImageView trend_row,trend_low_row;
			RelativeLayout item_layout,item_layout_low;
			
			TextView date_low;
			TextView days_low;
			TextView info_low1;
			TextView info2;
			TextView info_low2;
		}
		
	
				
				
		/**
		 * Writes the value, unit and trend into the main line. Trend 0 shows only the value, and
		 * -1 or 1 adds a down or up arrow and the offset. For example, 62.5, "kg", trend 1 and
		 * offset 1.5 give "62.5kg(" and "1.5)". Any other trend changes nothing, so a recycled row
		 * keeps its old text.
		 */
		private void dealInfoType1(int td,float value,Holder hd,String hl,float offset){
			if(td==0){//如果是明指数据均变化区间内
				hd.info1.setText(hl+value+record_unit);
				// INVISIBLE keeps the hidden views' space, so row widths do not shift between
				// trends.
				hd.info2.setVisibility(View.INVISIBLE);
				hd.trend_row.setVisibility(View.INVISIBLE);
			}else if(td==-1){//如果指数偏低
				hd.info2.setVisibility(View.VISIBLE);
				hd.trend_row.setVisibility(View.VISIBLE);
				hd.info1.setText(hl+value+record_unit+"(");
				hd.trend_row.setImageResource(R.drawable.record_go_down);
				
				hd.info2.setText(offset+")");
			}else if(td==1){//如果指数偏高 
				hd.info2.setVisibility(View.VISIBLE);
				hd.trend_row.setVisibility(View.VISIBLE);
				hd.info1.setText(hl+value+record_unit+"(");
				hd.trend_row.setImageResource(R.drawable.record_go_up);
				hd.info2.setText(offset+")");
			}
		}
		
		/**
		 * Same rules as dealInfoType1, applied to the low-pressure line of a pressure row.
		 */
		private void dealInfoType2(int td,float value,Holder hd,String hl,float offset){
			if(td==0){//如果是明指数据均变化区间内
				hd.info_low1.setText(hl+value+record_unit);
				hd.info_low2.setVisibility(View.INVISIBLE);
				hd.trend_low_row.setVisibility(View.INVISIBLE);
			}else if(td==-1){//如果指数偏低
				hd.info_low2.setVisibility(View.VISIBLE);
				hd.trend_low_row.setVisibility(View.VISIBLE);
				hd.info_low1.setText(hl+value+record_unit+"(");
				hd.trend_low_row.setImageResource(R.drawable.record_go_down);
				hd.info_low2.setText(offset+")");
			}else if(td==1){//如果指数偏高 
				hd.info_low2.setVisibility(View.VISIBLE);
				hd.trend_low_row.setVisibility(View.VISIBLE);
				hd.info_low1.setText(hl+value+record_unit+"(");
				hd.trend_low_row.setImageResource(R.drawable.record_go_up);
				hd.info_low2.setText(offset+")");
			}
		}

		
	}

}
