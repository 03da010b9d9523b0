/*
 * Shows a paged, pull-to-refresh list of articles for one pregnancy week or childcare month, both
 * taken from the launching Intent, and opens an article's detail screen on tap. initData posts
 * page, num and article_type, then appends the returned items to articleSearchInfos, the same list
 * object the adapter shows. currPage advances only after a page that has items. A footer pull
 * therefore asks for the next unseen page. A header pull, or result code 20 from the detail
 * screen, clears everything and restarts at page 1. When nothing has been loaded, a no-data layout
 * is laid over the root view.
 */
package com.ixtenia.android.home.knowledge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.HomeKnowledgeSearchBean;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.home.navigation.HomeArticleDetailActivity;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 怀孕，育儿的知识列表
 * 
 */
public class HomeSearchlistActivity extends BaseActivity implements View.OnClickListener {
	private final int TOAST_TIME = 1;
	private PullToRefreshListView lvSearchList;//刷新ListView
	private SearchListAdapter adapter;
	private List<HomeKnowledgeSearchBean> articleSearchInfos = new ArrayList<HomeKnowledgeSearchBean>();
	private HttpInteractive httpInstance;
	private View mView;
	private Gson gson; //Gson对象
	private CustomeredProgressDialog pdialog; //Dialog
	private RelativeLayout rl_root_view;
	private ImageLoader imageLoader; //图片加载对象
	private DisplayImageOptions options; //图片加载的配置文件
	/**
	 * Next page to request. It is 1 at start and increases by one after each page that returns
	 * items.
	 */
	private int currPage;
	/**
	 * Week or month number from the Number extra, 0 when absent. It is sent as num and shown in
	 * the title.
	 */
	private int num;
	/**
	 * 1 picks the week title and 2 the month title. Any other value, including the default 0,
	 * leaves the title text unset.
	 */
	private int articleType;
	private TextView title_desc;
	private ImageView title_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView and its layout set
		// after it, so that custom_title's views can be found in initView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.home_knowledge_searchlist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		initValiable();
		initView();
		initListener();
		// Created before initData so that the result callbacks can dismiss it; each callback
		// checks it for null first.
		pdialog = CustomeredProgressDialog.createDialog(new Handler(), this, true);
		initData();
	}
	
	private void initValiable(){
		gson = new Gson();
		httpInstance = HttpInteractive.getInstance(this);
		// Loading, an empty URI and a failed load all show home_default_icon, and downloaded
		// images are cached on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.home_default_icon).showImageForEmptyUri(R.drawable.home_default_icon).showImageOnFail(R.drawable.home_default_icon).cacheOnDisk(true).build();
		imageLoader = ImageLoader.getInstance();
		num = getIntent().getIntExtra("Number", 0);
		articleType = getIntent().getIntExtra("ArticleType", 0);
		adapter = new SearchListAdapter(this);
		currPage = 1;
	}
	
	private void initView(){
		rl_root_view = (RelativeLayout) findViewById(R.id.rl_root_view);
		lvSearchList = (PullToRefreshListView) findViewById(R.id.lvSearchList);
		// BOTH lets the user pull from the header to reload and from the footer to load more;
		// onRefresh tells the two apart with isHeaderShown.
		lvSearchList.setMode(PullToRefreshBase.Mode.BOTH);
		
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setImageResource(R.drawable.title_back_red);
		Resources resources = getResources();
		if (articleType == 1) {
			// For example, articleType 1 and num 12 give the pregnancy string, then 12, then the
			// week string.
			title_desc.setText(resources.getString(R.string.pregnancy)+num+resources.getString(R.string.week));
		} else if (articleType == 2) {
			title_desc.setText(resources.getString(R.string.yu)+num+resources.getString(R.string.month));
		}
		lvSearchList.setAdapter(adapter);
	}
	
	private void initListener(){
		title_back.setOnClickListener(this);
		lvSearchList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if(lvSearchList.isHeaderShown()){
					articleSearchInfos.clear();
					adapter.notifyDataSetChanged();
					currPage = 1;			
					initData();
				}else {
					initData();
				}
			}
		});
		
		lvSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are offset by one leading row, so position 1 is result 0. The id text
				// must parse as an int, or the tap throws NumberFormatException.
				HomeKnowledgeSearchBean bean = (HomeKnowledgeSearchBean) adapter.getItem(position-1);
				if (bean != null) {
					String htmlUrl = bean.getHtml_url();
					Intent searchArticelList = new Intent(HomeSearchlistActivity.this, HomeArticleDetailActivity.class);
					searchArticelList.putExtra("enterType",4);
					searchArticelList.putExtra("htmlUrl", htmlUrl);
					searchArticelList.putExtra("articel_id", Integer.parseInt(bean.getId()));
					searchArticelList.putExtra("articelTitle", bean.getTitle());
					searchArticelList.putExtra("articelDes", bean.getDesc());
					startActivityForResult(searchArticelList, 100);
				}
			}
		});
	}
	
	private void initData(){
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(this).getSession());
		params.put("page", currPage);
		params.put("num", num);
		params.put("article_type", articleType);
		// The tag joins the three numbers as text with no separator. For example, type 1, num 12
		// and page 3 give "1123".
		httpInstance.setTag(articleType+""+num+""+currPage);
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvSearchList.onRefreshComplete();
				
				if (data != null) {
					try {
						JSONTokener token = new JSONTokener(data);
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						if (returnCode == 0) {
								String info  = object.getString("list");
								List<HomeKnowledgeSearchBean> searchInfo = gson.fromJson(info, new TypeToken<List<HomeKnowledgeSearchBean>>() {
								}.getType());
								// Only a non-empty page marks the response savable, appends its
								// items and moves currPage on, for example from 2 to 3.
								if (searchInfo != null && searchInfo.size() > 0) {
									httpInstance.setSaveAble(true);
									articleSearchInfos.addAll(searchInfo);
									currPage++;
										adapter.setData(articleSearchInfos);
										adapter.notifyDataSetChanged();
								} else {
									// An empty page marks the response not savable and leaves
									// currPage unchanged, so the next footer pull asks for the
									// same page again.
									httpInstance.setSaveAble(false);
									// The toast shows only past the first page; the no-data view
									// only when nothing has been loaded.
									if (currPage>1) {
										Toast.makeText(HomeSearchlistActivity.this,
												getResources().getString(R.string.no_data), Toast.LENGTH_LONG)
												.show();
									}
									if (articleSearchInfos.isEmpty()) {
										showNoData(rl_root_view);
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
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvSearchList.onRefreshComplete();
			}
			
			@Override
			public void onNetWorkError(int statusCode, int code,
					String responseString) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvSearchList.onRefreshComplete();
				// The error payload is read with the same code and list shape as a success
				// response, and its items are appended the same way. Here, though, an empty list
				// always shows the toast and adds the no-data view, without checking currPage or
				// the rows already loaded.
				if (responseString != null) {
					try {
						JSONTokener token = new JSONTokener(responseString);
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						if (returnCode == 0) {
							String info  = object.getString("list");
							List<HomeKnowledgeSearchBean> searchInfo = gson.fromJson(info, new TypeToken<List<HomeKnowledgeSearchBean>>() {
							}.getType());
							if (searchInfo != null && searchInfo.size() > 0) {
								articleSearchInfos.addAll(searchInfo);
								currPage++;
								adapter.setData(articleSearchInfos);
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(HomeSearchlistActivity.this,
										getResources().getString(R.string.no_data), Toast.LENGTH_LONG)
										.show();
								showNoData(rl_root_view);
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
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvSearchList.onRefreshComplete();
			}
		});
		httpInstance.post("/v1/article/searchlist", params);
	}
	
	/**
	 * Inflates the no-data layout sized to fill the parent and adds it as the parent's last child,
	 * so in the RelativeLayout root it is drawn over the list.
	 */
	private void showNoData(ViewGroup pViewParent) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		View nodataView = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_no_data, null);
		nodataView.setLayoutParams(params);
		pViewParent.addView(nodataView);
	}
	
	/**
	 *	ListView总Adapter
	 *
	 */
	 public class SearchListAdapter extends BaseAdapter {
		private Context mContext;
		private List<HomeKnowledgeSearchBean> infos;
		public SearchListAdapter(Context pContext){
			mContext = pContext;
		}
		
		@Override
		public int getCount() {
			// Reports zero rows until setData first runs, which happens only when a page with
			// items arrives.
			return infos == null ? 0 : infos.size();
		}
		
		/**
		 * Keeps the caller's list object, not a copy, so the activity's later clear or addAll on
		 * articleSearchInfos changes the rows after notifyDataSetChanged.
		 */
		public void setData(List<HomeKnowledgeSearchBean> pData) {
			if (infos != null) {
				infos = null;
			}
			infos = pData;
		}
		
		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: the three child views are looked up once per inflated row and
			// cached in its ViewHolder tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.home_searchlist_item, null);
				viewHolder.ivSearchListIcon = (ImageView) convertView.findViewById(R.id.ivSearchListIcon);
				viewHolder.ivSearchListTitle = (TextView) convertView.findViewById(R.id.ivSearchListTitle);
				viewHolder.ivSearchListScan = (TextView) convertView.findViewById(R.id.ivSearchListScan);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			HomeKnowledgeSearchBean bean = infos.get(position);
			viewHolder.ivSearchListTitle.setText(bean.getTitle());
			viewHolder.ivSearchListScan.setText(bean.getView_num());
			String urlImge = bean.getIcon_path();
			// A null icon path becomes an empty string, which the options built in initValiable
			// render as the default icon. Otherwise, surrounding spaces are trimmed from the URL.
			imageLoader.displayImage(urlImge!=null?urlImge.trim():"", viewHolder.ivSearchListIcon, options);
			return convertView;
		}
		
		public class ViewHolder {
			ImageView ivSearchListIcon;
			TextView ivSearchListTitle;
			TextView ivSearchListScan; //information scan number
		}
	}

	 @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
	 
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 20 from the detail screen reloads from page 1 after emptying the list;
		// requestCode itself is not checked.
		if (resultCode == 20) {
			articleSearchInfos.clear();
			adapter.notifyDataSetChanged();
			currPage = 1;
			initData();
		}
	}
}
