/*
 * Shows followed mothers in a pull-to-refresh list fetched from "/user/attention" with type 2.
 * Tapping a row opens that person's profile, and unfollows are posted to "/notice/attention".
 * Paging keeps page_num and the accumulated mamiInfos list: a non-empty page is appended and
 * advances page_num, while a header pull or a successful unfollow resets to page 1. Both requests
 * set their own result listener on the same httpInteractive before posting. getView must run
 * first, because the handlers call onRefreshComplete on the list it creates.
 */
package com.ixtenia.android.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.AttentionBean;
import com.ixtenia.android.beans.AttentionBean.AttentionInfo;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomDeleteDialog;
import com.ixtenia.android.customview.CustomDeleteDialog.OnDailogListener;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PersonAttentionMamiFrame {

	LayoutInflater inflater;
	PullToRefreshListView expertList;
	HttpInteractive httpInteractive;
	Context context;
	DisplayImageOptions m_options;
	/**
	 * Items from all pages loaded since the last reset. MamiAdapter gets it by reference, so
	 * appended items appear after notifyDataSetChanged.
	 */
	List<AttentionBean.AttentionInfo> mamiInfos;
	Gson gson;
	
	/**
	 * Page to request next. After page 1 returns 10 items it becomes 2, while an empty page leaves
	 * it unchanged.
	 */
	int page_num = 1;
	MamiAdapter adapter;
	

	public PersonAttentionMamiFrame(Activity context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		page_num = 1;
		httpInteractive = HttpInteractive.getInstance(context);
		mamiInfos = new ArrayList<AttentionInfo>();
		gson = new Gson();
		initLoaderMother();
	}

	/**
	 * Same paging request as for the expert list but with type 2 and tag "2". The listener is
	 * installed before post, so it is in place for the reply to this call.
	 */
	public void startMamiRequest(){
		RequestParams params = httpInteractive.getRequestParams();
		params.put("page", page_num);
		params.put("type", 2);
		params.put("__session", UserInfoUtils.get(context).getSession());
		httpInteractive.setTag("2");
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				expertList.onRefreshComplete();
				if(data!=null){
					  try {
				    		AttentionBean attentionBean = gson.fromJson(data, AttentionBean.class);
				    		if(attentionBean!=null){
					    		List<AttentionInfo> Infos = attentionBean.getList();
					    		if(Infos!=null&&Infos.size()>=1){
					    			// On page 1 the earlier rows are cleared, so a reload never
					    			// duplicates items that were already loaded.
					    			if(page_num==1){
					    				mamiInfos.clear();
					    			}
					    			httpInteractive.setSaveAble(true);
					    			mamiInfos.addAll(Infos);
					    			page_num++;
									if(adapter!=null){
										adapter.setList(mamiInfos);
										adapter.notifyDataSetChanged();
									}
								}else {
									// An empty reply updates the adapter only when nothing is
									// held, which lets a reset list show as empty without wiping
									// rows already loaded.
									if(adapter!=null&&mamiInfos.size()<1){
										adapter.setList(mamiInfos);
										adapter.notifyDataSetChanged();
									}
									httpInteractive.setSaveAble(false);
								}
							}
					}catch (Exception e) {
							e.printStackTrace();
							CrashHandler.trackLog(e);
					}
				}
			}
			@Override
			public void onFailure(int statusCode,int code) {
				expertList.onRefreshComplete();
			}
			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				expertList.onRefreshComplete();
				// Data that arrives with a network error replaces the list as page 1, and page_num
				// stays at 1, so the next footer pull asks for page 1 again.
				if(data!=null){
						try {
				    		AttentionBean attentionBean = gson.fromJson(data, AttentionBean.class);
				    		if(attentionBean!=null){
					    		List<AttentionInfo> Infos = attentionBean.getList();
					    		if(Infos!=null&&Infos.size()>=1){
					    			page_num = 1;
					    			mamiInfos.clear();
					    			mamiInfos.addAll(Infos);
									if(adapter!=null){
										adapter.setList(mamiInfos);
										adapter.notifyDataSetChanged();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							CrashHandler.trackLog(e);
						}
				}
			}
			@Override
			public void onCodeError(int statusCode, int code) {
				expertList.onRefreshComplete();
			}
		});
		httpInteractive.post("/user/attention", params);
	}

	public View getView(){
		View view = inflater.inflate(R.layout.person_attention_mami_list, null);
		expertList = (PullToRefreshListView) view.findViewById(R.id.person_attention_mami_list);
		// Inverts the list's starting scrolling-while-refreshing setting.
		expertList.setScrollingWhileRefreshingEnabled(!expertList.isScrollingWhileRefreshingEnabled());
		expertList.setMode(Mode.BOTH);
		expertList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A header pull points mamiInfos at a new empty list and requests page 1. A footer
				// pull requests the current page_num.
				if (refreshView.isHeaderShown()) {
					page_num = 1;
					mamiInfos = new ArrayList<AttentionBean.AttentionInfo>();
					startMamiRequest();
				}
				if (refreshView.isFooterShown()) {
					startMamiRequest();
				}
			}
		});
		adapter = new MamiAdapter();
		// The click listener and the adapter are attached to the inner ListView returned by
		// getRefreshableView, not to the pull-to-refresh wrapper.
		ListView listView = expertList.getRefreshableView();
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mamiInfos!=null){
					// position counts the pull-to-refresh header row
					Intent intent = new Intent(context, PersonOthersActivity.class);
					// The item's int id is turned into a String and passed as the "UID" extra to
					// PersonOthersActivity.
					intent.putExtra("UID", new StringBuilder(String.valueOf(((AttentionInfo) adapter.getItem(position-1)).getId())).toString());
					context.startActivity(intent);
				}
			}
		});
		listView.setAdapter(adapter);
		return view;
	}
	
	/**
	 * Avatars fall back to default_mother while loading, for an empty URI and on failure, with
	 * disk caching on.
	 */
	public void initLoaderMother() {
		m_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_mother)
				.showImageForEmptyUri(R.drawable.default_mother)
				.showImageOnFail(R.drawable.default_mother).cacheOnDisk(true)
				.build();
	}

	/**
	 * Backed by the list from setList. A null list gives zero rows, and each row's id is its
	 * position.
	 */
	class MamiAdapter extends BaseAdapter{

		Holder holder;
		List<AttentionBean.AttentionInfo> data;
		
		void setList(List<AttentionBean.AttentionInfo> mamiInfos) {
			this.data = mamiInfos;
		}
		
		@Override
		public int getCount() {
			return data==null?0:data.size();
		}

		@Override
		public Object getItem(int position) {
			return data==null?null:data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows inflate person_mami_item and keep their views in a Holder tag, which
			// recycled rows read back.
			if(convertView==null){
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(R.layout.person_mami_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.baby_info = (TextView) convertView.findViewById(R.id.baby_info);
				holder.attention = (TextView) convertView.findViewById(R.id.attention); 
				holder.default_icon = (ImageView) convertView.findViewById(R.id.default_icon);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			final AttentionInfo info = data.get(position);
			if(info!=null){
				String nameString = info.getNick();
				final String babyinfoString = info.getTitle();
				String avaterString = info.getHead_img();
				holder.name.setText(nameString);
				holder.baby_info.setText(babyinfoString);
				// Resetting to default_mother first keeps a recycled row from showing the avatar
				// of the person it showed before.
				holder.default_icon.setImageResource(R.drawable.default_mother);
				ImageLoader.getInstance().displayImage(avaterString, holder.default_icon,m_options);
				// Each row's follow button opens a confirm dialog for that row's person, and only
				// dialog code 0 sends the unfollow.
				holder.attention.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final int idString = info.getId();
						CustomDeleteDialog dialog = new CustomDeleteDialog(context);
						dialog.setTitleText("取消用户关注", "确定取消对该用户的关注吗？");
						dialog.setButtonText("确定", "取消");
						dialog.setOnDailogListener(new OnDailogListener() {
							@Override
							public void OnDailogListen(int code, View view) {
								if(code==0){
									cancelAttention(idString);
								}
							}
						});
						dialog.show();
					}
				});
			}
			return convertView;
		}
		
		class Holder{
			TextView name;
			TextView baby_info;
			TextView attention; 
			ImageView default_icon;
		}

	}
	
	/**
	 * Sends is_attention 0 with type 2 for the given id. Only onSuccess acts: a reply code of 0
	 * reloads from page 1, and any other code shows a different toast.
	 */
	public void cancelAttention(final int id){
		RequestParams params = httpInteractive.getRequestParams();
		params.put("object_id", id);
		params.put("type", 2);
		params.put("is_attention", 0);
		params.put("__session", UserInfoUtils.get(context).getSession());
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
				
				@Override
				public void onSuccess(int statusCode, int code, String data) {
					expertList.onRefreshComplete();
					if(data!=null){		
						// The decision rests on the "code" field parsed from the reply body.
						int returncode = HttpJsonParser.getJsonObject(data).get("code").getAsInt();
						if(returncode==0){
							Toast.makeText(context, "取消成功", 500).show();
							page_num = 1;
							// A new list and page 1 make the reload drop the person who was
							// unfollowed.
							mamiInfos = new ArrayList<AttentionBean.AttentionInfo>();
							startMamiRequest();
						}else {
							Toast.makeText(context, "重新操作", 500).show();
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode,int code) {
				
				}
				@Override
				public void onNetWorkError(int statusCode, int code, String data) {
				}
				@Override
				public void onCodeError(int statusCode, int code) {
				}
			});
			httpInteractive.post("/notice/attention", params);
	}
	
	
}
