/*
 * Shows an expert's header (avatar and nickname from the launching intent's extras) above a paged
 * list of classroom entries fetched by POST from /v1/angelexperts/classlist. onCreate wires things
 * up in a fixed order, and initData loads the header and requests page 1. Pull-down resets to page
 * 1 and empties the list; pull-up asks for the next page. Each non-empty reply is appended to
 * classRoomBeans, which the adapter shows as its own list, and moves currPage forward. The adapter
 * picks one of two row layouts for each entry, depending on whether the entry's active part has a
 * title.
 */
package com.ixtenia.android.experts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.ClassRoomBean;
import com.ixtenia.android.beans.ClassRoomBean.ActiveBean;
import com.ixtenia.android.beans.ClassRoomBean.ClassBean;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.customview.RoundAngleImageView;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.person.PersonShowImageActivity;
import com.ixtenia.android.utils.CrashHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 母乳课堂界面
 * URL	"/v1/angelexperts/classlist"
 * 是否需要SESSION	是
 * Method	Post
 * 提交参数	__session，experts_id，page(当前页）
 */
public class ExpertsClassroomActivity extends BaseActivity implements View.OnClickListener {
	private final int TOAST_TIME = Toast.LENGTH_LONG;//公用吐司时间
	private Gson gson;
	private ImageLoader imageLoader;
	/**
	 * optionsIcon is used for the header avatar and options for courseware thumbnails; each falls
	 * back to its own default drawable.
	 */
	private DisplayImageOptions options,optionsIcon;
	private HttpInteractive httpInstance;
	private TextView title_desc;
	private ImageView title_back;
	
	private RoundAngleImageView ivAngleIcon;
	private TextView tvAngleName;
	private PullToRefreshListView lvActivities;
	private ListView mListView;
	private DataAdapter adapter;
	
	/**
	 * Holds every entry received since the last pull-down; after the first non-empty reply the
	 * adapter holds this same list object.
	 */
	private List<ClassRoomBean> classRoomBeans = new ArrayList<ClassRoomBean>();
	private String mAvatar;
	private int mID;
	private String mNick;
	//分页显示数据
	private int currPage;

	private CustomeredProgressDialog pdialog;
	/**
	 * The init calls run in this order because the adapter made in initVariable is attached in
	 * initView, and initListener needs the views that initView looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.experts_angel_classroom);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		initVariable();
		initView();
		initListener();
		pdialog = CustomeredProgressDialog.createDialog(new Handler(), this, true);
		initData();
	};
	
	private void initVariable() {
		gson=new Gson();
		httpInstance = HttpInteractive.getInstance(this);
		imageLoader = ImageLoader.getInstance();

		optionsIcon = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.home_default_icon)
		.showImageForEmptyUri(R.drawable.home_default_icon)
		.showImageOnFail(R.drawable.home_default_icon)
		.cacheInMemory(true).build();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.home_article_default)
				.showImageForEmptyUri(R.drawable.home_article_default)
				.showImageOnFail(R.drawable.home_article_default)
				.cacheInMemory(true)
				.build();
		// The adapter is built here, before initView gives it to the ListView, and starts with no
		// data, so its count is 0.
		adapter = new DataAdapter(this);
		//接收参数
		Bundle bundle = getIntent().getExtras();
		mAvatar = bundle.getString("avatar");
		// Bundle.getInt returns 0 when "id" is absent, and that 0 is then sent as experts_id.
		mID = bundle.getInt("id");
		mNick = bundle.getString("nick");
		currPage = 1;
	}

	@SuppressLint("InflateParams")
	private void initView() {
		
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_desc.setText("母乳课堂");
		title_back.setImageResource(R.drawable.title_back_red);
		lvActivities = (PullToRefreshListView) findViewById(R.id.lvActivities);
		// BOTH enables the pull-down gesture, which reloads page 1, and the pull-up gesture, which
		// loads the next page.
		lvActivities.setMode(Mode.BOTH);
		RelativeLayout headLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.experts_angel_classroom_head, null);
		mListView = lvActivities.getRefreshableView();
		// The header is added before setAdapter, which older ListView versions require; it then
		// sits above every adapter row.
		mListView.addHeaderView(headLayout);
		ivAngleIcon = (RoundAngleImageView) headLayout.findViewById(R.id.ivAngleIcon);
		tvAngleName = (TextView) headLayout.findViewById(R.id.tvAngleName);
		mListView.setAdapter(adapter);
	}
	
	private void initListener() {
		title_back.setOnClickListener(this);
		lvActivities.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing the shared list and notifying the adapter empties the screen before
				// page 1 is fetched again; the success callback then refills the same list.
				if (lvActivities.isHeaderShown()) {//下拉刷新
					currPage = 1;
					classRoomBeans.clear();
					adapter.notifyDataSetChanged();
					getClassInfo();
				}else{
					getClassInfo();//加载数据
				}
			}
		});
	}
	
	private void initData() {
		//封装头部信息
		String mAvatarTemp = mAvatar != null?mAvatar.trim():"";
		imageLoader.displayImage(mAvatarTemp, ivAngleIcon, optionsIcon);
		tvAngleName.setText(mNick);
		//封装列表数据
		getClassInfo();
	}

	/**
	 * Each call installs a new result listener on the shared HttpInteractive instance before
	 * posting, so replies are handled by the latest listener.
	 */
	private void getClassInfo() {
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(this).getSession());
		params.put("experts_id", mID);
		params.put("page", currPage);
		// The tag concatenates id and page as text, so id 12 and page 3 give "123".
		httpInstance.setTag(""+mID+currPage);//编号和页数
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvActivities.onRefreshComplete();
				if (data != null) {
					try {
						JSONTokener token = new JSONTokener(data);
						JSONObject object = (JSONObject)token.nextValue();
						int returnCode = object.getInt("code");
						// Only code 0 is acted on; other codes close the indicators and change
						// nothing.
						if (returnCode == 0) {
							String info = object.getString("list");
							List<ClassRoomBean> datas = gson.fromJson(info,new TypeToken<List<ClassRoomBean>>() {}.getType());
							// For example, page 1 returning 10 entries appends them and sets
							// currPage to 2, so the next pull-up asks for page 2; an empty page 2
							// shows the toast and leaves currPage at 2.
							if (datas != null && datas.size() > 0) {
								httpInstance.setSaveAble(true);

								classRoomBeans.addAll(datas);
								adapter.setData(classRoomBeans);
								currPage++;
							}else{
								httpInstance.setSaveAble(false);
								Toast.makeText(ExpertsClassroomActivity.this, "没有更多数据", TOAST_TIME).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
			}
			
			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvActivities.onRefreshComplete();
				// Parses any body that arrives with the error using the same rules as onSuccess,
				// but leaves the save flag as it is.
				if (data != null) {
					try {
						JSONTokener token = new JSONTokener(data);
						JSONObject object = (JSONObject)token.nextValue();
						int returnCode = object.getInt("code");
						if (returnCode == 0) {
							String info = object.getString("list");
							List<ClassRoomBean> datas = gson.fromJson(info,new TypeToken<List<ClassRoomBean>>() {}.getType());
							if (datas != null && datas.size() > 0) {
								classRoomBeans.addAll(datas);
								adapter.setData(classRoomBeans);
								currPage++;
							}else{
								Toast.makeText(ExpertsClassroomActivity.this, "没有更多数据", TOAST_TIME).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, int code) {
				// With no body, only the dialog and refresh indicator are closed; the list and
				// currPage stay as they were, so the next pull-up asks for the same page again.
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvActivities.onRefreshComplete();
			}
			
			@Override
			public void onCodeError(int statusCode, int code) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvActivities.onRefreshComplete();
			}
		});
		httpInstance.post("/v1/angelexperts/classlist", params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		}
	}
	
	/**
	 * Shows classroom entries in two row types; getItemViewType and getViewTypeCount together let
	 * the ListView reuse a row only for an entry of the same type.
	 */
	public class DataAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<ClassRoomBean> beans;
		private final int TYPE_CLASS = 0;//类型：课件
		private final int TYPE_ACTIVE = 1;//类型：活动
		
		public DataAdapter(Context pContext) {
			mInflater = LayoutInflater.from(pContext);
		}

		public void setData(List<ClassRoomBean> pBeans) {
			// Keeps the caller's list rather than a copy, so later changes to classRoomBeans
			// become visible after a notify.
			beans = pBeans;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return beans==null?0:beans.size();
		}

		@Override
		public Object getItem(int position) {
			return beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			ClassRoomBean.ActiveBean bean = beans.get(position).getActive();
			// A null active title marks the entry as a courseware item; any other title makes it
			// an activity. getActive() must not return null.
			if (bean.getTitle() == null) {//课件
				return TYPE_CLASS;
			}else{//活动
				return TYPE_ACTIVE;
			}
		}

		@Override
		public int getViewTypeCount() {//共2种类型
			// Must match the number of distinct values getItemViewType returns (0 and 1).
			return 2;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderClass viewHolderClass = null;
			ViewHolderActive viewHolderActive = null;
			int type = getItemViewType(position);
			ClassRoomBean bean = beans.get(position);
			
			// A new row is inflated and its holder is stored as the view tag. Otherwise the tag is
			// cast back; the cast matches because recycled views come only from rows of the same
			// type.
			if (convertView == null) {// 第一次进行setTag操作
				switch (type) {
				case TYPE_CLASS: //课件
					viewHolderClass = new ViewHolderClass();
					convertView = mInflater.inflate(R.layout.experts_angel_classroom_item2, null);
					viewHolderClass.tvCoursewareName = (TextView)convertView.findViewById(R.id.tvCoursewareName);
					viewHolderClass.ivCourseware = (ImageView)convertView.findViewById(R.id.ivCourseware);
					viewHolderClass.tvCoursewareNum = (TextView)convertView.findViewById(R.id.tvCoursewareNum);
					convertView.setTag(viewHolderClass);
					break;
				case TYPE_ACTIVE:
					viewHolderActive = new ViewHolderActive();
					convertView = mInflater.inflate(R.layout.experts_angel_classroom_item, null);
					viewHolderActive.tvActivityTitle = (TextView)convertView.findViewById(R.id.tvActivityTitle);
					viewHolderActive.tvActivityContent = (TextView)convertView.findViewById(R.id.tvActivityContent);
					viewHolderActive.tvActivityNumber = (TextView)convertView.findViewById(R.id.tvActivityNumber);
					convertView.setTag(viewHolderActive);
					break;
				default:
					break;
				}
			}else{
				switch (type) {
				case TYPE_CLASS:
					viewHolderClass = (ViewHolderClass)convertView.getTag();
					break;
				case TYPE_ACTIVE:
					viewHolderActive = (ViewHolderActive)convertView.getTag();
					break;
				default:
					break;
				}
			}
			
			//为控件设置数据
			switch (type) {
			case TYPE_CLASS:
				ClassBean classData = bean.getClassroom();
				viewHolderClass.tvCoursewareName.setText("课件："+ classData.getImg_title());//课件名
         	    // With no image list, or an empty one, the row shows the default icon and a count
         	    // of 0.
         	    if (classData.getImg()==null || classData.getImg().size()<1) {
         	    	viewHolderClass.ivCourseware.setImageResource(R.drawable.speek_default_icon);
         	    	viewHolderClass.tvCoursewareNum.setText("共0张");
				}else{
					String imgPath = classData.getImg().get(0);
					imageLoader.displayImage(imgPath, viewHolderClass.ivCourseware, options);
					viewHolderClass.tvCoursewareNum.setText("共"+classData.getImg().size()+"张");//课件数量
					//课件浏览
					int picCount = classData.getImg().size();
					// Copies the URLs into a final array so the click listener can pass them as an
					// intent extra. For example, 3 images give a 3-element array, and the viewer
					// opens at position 0.
					final String[] ImageUrls = new String[picCount];
					for (int i = 0; i < picCount; i++) {
						ImageUrls[i] = classData.getImg().get(i);
					}
					viewHolderClass.ivCourseware.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ExpertsClassroomActivity.this, PersonShowImageActivity.class);
					         intent.putExtra("enterType", 2);
					         intent.putExtra("ImageUrls", ImageUrls);
					         intent.putExtra("currPosition", 0);
					         startActivity(intent);
						}
					});
				}
				break;
				case TYPE_ACTIVE:
					ActiveBean activeData = bean.getActive();
					viewHolderActive.tvActivityTitle.setText(activeData.getTitle()); //活动标题
					viewHolderActive.tvActivityContent.setText(activeData.getContent()); //内容
					viewHolderActive.tvActivityNumber.setText(activeData.getJoin_num()); //参与人数
				break;

			default:
				break;
			}

			return convertView;
		}
		
		public class ViewHolderClass {
			TextView tvCoursewareName;
			ImageView ivCourseware;
			TextView tvCoursewareNum;
		}
		
		public class ViewHolderActive {
			TextView tvActivityTitle;
			TextView tvActivityContent;
			TextView tvActivityNumber;
		}
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the dialog and finishes the activity; the method returns true for every key
		// code, so no key reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pdialog != null) {
				pdialog.dismiss();
			}
			finish();
		}
		return true;
	}
}
