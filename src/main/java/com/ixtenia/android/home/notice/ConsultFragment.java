/*
 * Shows the signed-in user's consultation reply notices in a pull-to-refresh list that loads page
 * by page. onCreateView sets up the list, resets page_num to 1 and requests the first page. Each
 * request posts the page number and session and registers a result listener on httpInteractive. A
 * non-empty reply replaces the rows on page 1 or is appended on later pages, and only then does
 * page_num advance. NoticeAdapter shares the noticelist reference it is given and builds rows
 * whose look and click target depend on each item's type.
 */
package com.ixtenia.android.home.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.NoticeBean;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.experts.ExpertsOtherConsultActivity;
import com.ixtenia.android.experts.ExpertsUserConsultActivity;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.Utils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 消息列表页面
 * 
 */
public class ConsultFragment  extends Fragment{

	NoticeAdapter adapter;
	HttpInteractive httpInteractive;
	PullToRefreshListView noticeList;
	/**
	 * Number of the next page to request; starts at 1 and increases only after a non-empty page
	 * arrives.
	 */
	int page_num;
	Gson gson;
	List<NoticeBean.ReplyInfo> noticelist;
	
	/**
	 * Optional; notified with (2, true) on each successful non-null reply, before parsing, so a
	 * page with no rows still reports success.
	 */
	OnRequestOver requestListen;
    View rootview ;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.consult_notice_list, null);
		httpInteractive = HttpInteractive.getInstance(getActivity());
		gson = new Gson();
		noticeList = (PullToRefreshListView) rootview.findViewById(R.id.notice_list);
		initView();
		// page_num and noticelist must be set before startReplyRequest, because its success
		// callback reads both.
		page_num = 1;
		noticelist = new ArrayList<NoticeBean.ReplyInfo>();
		startReplyRequest();
		return rootview;
	}
	
	
	 public void  setOnRequestOver( OnRequestOver rListen ){
    	requestListen = rListen;
    }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		
	}
	public void initView() {
		// Inverts whatever the current setting is, rather than setting a fixed value.
		noticeList.setScrollingWhileRefreshingEnabled(!noticeList.isScrollingWhileRefreshingEnabled());
		noticeList.setMode(PullToRefreshBase.Mode.BOTH);
		noticeList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A header pull restarts at page 1 with a new list; the adapter keeps the old list
				// until the next success calls setList.
				if (refreshView.isHeaderShown()) {
					page_num = 1; 
					noticelist = new ArrayList<NoticeBean.ReplyInfo>();
					startReplyRequest();
					// Completion is also posted after 1.5 seconds, so the indicator stops even if
					// no callback fires.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							noticeList.onRefreshComplete();
						}
					}, 1500L);
				}

				// A footer pull requests page_num as it stands, which is the page after the last
				// non-empty one.
				if (refreshView.isFooterShown()) {
					startReplyRequest();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							noticeList.onRefreshComplete();
						}
					}, 1500L);
				}
			}

		});

		adapter = new NoticeAdapter();
		ListView actureList = noticeList.getRefreshableView();
		actureList.setAdapter(adapter);
	}
	
	public void startReplyRequest(){
		
		RequestParams params = httpInteractive.getRequestParams();
		params.put("page", page_num);
		params.put("__session",UserInfoUtils.get(getActivity()).getSession());
		
		// A fresh listener is set before each post so the result of this request is handled here.
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				noticeList.onRefreshComplete();
				if(data!=null){
					try {
						if( requestListen!=null)
							requestListen.OnRequestOverListen( 2 ,true);
						NoticeBean  beans = gson.fromJson(data, NoticeBean.class);
						if(beans!=null){
							List<NoticeBean.ReplyInfo>  infos = beans.getList();
							// An empty or missing list leaves the rows and page_num unchanged; for
							// example if page 3 is empty, the next footer pull asks for page 3
							// again.
							if( infos == null || infos.size() < 1 ){
								return ;
							}
							// Page 1 replaces earlier rows, and later pages are appended after
							// them.
							if(page_num == 1){
								noticelist.clear();
							}
							noticelist.addAll(infos);
							adapter.setList(noticelist);
							adapter.notifyDataSetChanged();
							// The counter advances only after rows were added, so loading page 1
							// makes the next request page 2.
							page_num++;
						}
					} catch (Exception e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
				
			}
			
			@Override
			public void onCodeError(int code1, int code) {
				noticeList.onRefreshComplete();
			}
			
			@Override
			public void onNetWorkError(int code1, int code, String msg) {
				noticeList.onRefreshComplete();
			}
			
			@Override
			public void onFailure(int code1, int code) {
				noticeList.onRefreshComplete();
			}
		});
		
		
		httpInteractive.post("/v1/consultation/getmylist", params);
		
	}
	
	class  NoticeAdapter extends  BaseAdapter{

		List<NoticeBean.ReplyInfo> data;
		@Override
		public int getCount() {
			
			// Before the first setList the list is null and the adapter shows no rows.
			return  data == null ? 0: data.size();
		}
		public void setList( List<NoticeBean.ReplyInfo> temp  ){
			data  = temp;
		}
		@Override
		public Object getItem(int position) {
			return data == null ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * One holder field is reused for each getView call and reloaded from the row's tag.
		 */
		Holder holder;
		@Override
		public View getView(final int position,View convertView,ViewGroup parent ) {
			// New rows are inflated and tagged with their holder; recycled rows reuse the tagged
			// holder.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.consult_notice_item, null);
				holder.expert_icon  = (ImageView) convertView.findViewById(R.id.expert_icon);
				holder.red_point  = (ImageView) convertView.findViewById(R.id.red_point);
				holder.reply_layout  = (RelativeLayout) convertView.findViewById(R.id.reply_layout);
				holder.right_row  = (ImageView) convertView.findViewById(R.id.right_row);
				holder.notice_name  = (TextView) convertView.findViewById(R.id.notice_name);
				holder.notice_title  = (TextView) convertView.findViewById(R.id.notice_type);
				holder.notice_time  = (TextView) convertView.findViewById(R.id.notice_time);
				holder.notice_content  = (TextView) convertView.findViewById(R.id.notice_content);
				holder.notice_content_title  = (TextView) convertView.findViewById(R.id.notice_content_title);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			final NoticeBean.ReplyInfo info = data.get(position);
			if(info!=null){
				String  ename = info.getName();
				String   content = info.getContent();
				int  isread = info.getIsRead();
				int  type = info.getType();
				int action_type = info.getAction_type();
				// Only action types 1 to 3 set the title; other values keep whatever text a
				// recycled row last showed.
				if(action_type ==1)
					holder.notice_title.setText("回复了您");
				if(action_type==2)
					holder.notice_title.setText("回复了您的留言");
				if(action_type==3)
					holder.notice_title.setText("邀请您参加");
				String timeString = Utils.getDateString(info.getCreate_time(), "MM月dd日  HH:mm");
				
				holder.notice_content.setText(content!=null ? content:"");
				holder.notice_time.setText(timeString);
				
				// A positive isRead shows the dot; clicking the row sets it to -1, which hides it.
				if(isread>0)
					holder.red_point.setVisibility(View.VISIBLE);
				else 
					holder.red_point.setVisibility(View.INVISIBLE);
				// Only type 1 rows show the arrow and stay enabled; every other type is disabled.
				if(type!=1){
					holder.right_row.setVisibility(View.INVISIBLE);
					holder.reply_layout.setEnabled(false);
				}else{
					holder.right_row.setVisibility(View.VISIBLE);
				}
				if( type == 1 ){
					holder.expert_icon.setImageResource(R.drawable.notice_expert);	
					holder.reply_layout.setEnabled(true);
					holder.reply_layout.setOnClickListener( new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The dot is hidden at once on the clicked row, before the data change
							// is re-rendered.
							v.findViewById(R.id.red_point).setVisibility(View.INVISIBLE);
							
							String name = info.getName();
							int id = info.getCid();
							int expertId = info.getId();
							int isResolved = info.getIs_resolve();
							
							String baby_status = info.getBaby_status();
							
							// 已解决的咨询与未解决的咨询进入不同页面
							Intent intent = new Intent();
							// Resolved consultations (is_resolve 1) open
							// ExpertsOtherConsultActivity; all others open
							// ExpertsUserConsultActivity.
							if( isResolved == 1 )
								intent.setClass(getActivity(), ExpertsOtherConsultActivity.class);
							else
								intent.setClass(getActivity(), ExpertsUserConsultActivity.class);
							// If the stored uid is not a number, the error is logged and
							// "passed_uid" is left out of the intent.
							try {
								int uid = Integer.parseInt( UserInfoUtils.get(getActivity()).getUid() );
								intent.putExtra("passed_uid", uid);
							} catch (Exception e) {
								Log.e( "NoticeActivity", "parse uid error:" + e.getMessage());
							}
							intent.putExtra("is_resolve", isResolved);
							intent.putExtra("id", id);
							intent.putExtra("expert_name", name);
							intent.putExtra("expert_id", expertId);
							intent.putExtra("baby_status", baby_status);
							startActivity(intent);
							// Marking the item read in the data keeps the dot hidden when the row
							// is rebuilt or recycled.
							data.get(position).setIsRead(-1);
							notifyDataSetChanged();
						}
					});
					// Type 1 names get the expert title string as a prefix.
					ename = getResources().getString(R.string.expert_intro_title) + ename;
					holder.notice_name.setText( ename!=null ? ename:"" );
				}
				
				// Type 3 rows get the angel icon and prefix; other types keep the plain name and
				// the icon from a recycled row.
				if( type == 3 ){
					holder.expert_icon.setImageResource(R.drawable.notice_angel);
					holder.reply_layout.setEnabled(false);
					ename = getResources().getString(R.string.expert_identifying_angel) + ename;
				}
					
				holder.notice_name.setText( ename!=null ? ename:"" );
			}
			return convertView;
		}
		
		/**
		 * Caches the row's child views so findViewById runs only when a row is first inflated.
		 */
		class Holder{
			ImageView expert_icon;
			ImageView red_point;
			RelativeLayout reply_layout;
			ImageView right_row;
			TextView notice_name;
			TextView notice_title;
			TextView notice_time;
			TextView notice_content;
			TextView notice_content_title;
		}
		
	}
	
	
}
