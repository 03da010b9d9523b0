/*
 * Browses knowledge tags in two levels for one type taken from the launching intent: it first
 * posts to /v1/article/gettagparent and lists the parent tags, then a tap on a parent fetches that
 * parent's child tags page by page from /v1/article/gettagchild. A tap on a child opens
 * HomeGetArticlelistActivity with the tag's id and name. The field flag tracks the level, 2 for
 * parents and 3 for children, and the item click, pull-up refresh, title back arrow and back key
 * all branch on it. Each request sets its own result listener on the shared httpInstance before
 * posting, and every callback dismisses the progress dialog if it exists and ends the refresh
 * indicator.
 */
package com.ixtenia.android.home.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.home.adapter.KnowledgeListAdapter;
import com.ixtenia.android.home.bean.TagBean;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * APP首页知识(孕期和育儿)列表
 * 
 */
public class HomeKnowledgeListActivity extends BaseActivity {

	private ImageView title_back;// 返回键
	private TextView title_desc; // 标题描述
	private PullToRefreshListView lvSearchList;
	private KnowledgeListAdapter adapter;
	private Gson gson;
	private List<TagBean> beansParent;
	/**
	 * Only 2 (parent tags listed) and 3 (children of parentId listed) are ever assigned; it starts
	 * at 2 because initData loads the parents.
	 */
	private int flag = 2; // 标记点击的列表层次
	private int type;
	/**
	 * Id of the parent tag whose children are being shown; sent as parent_id with each child page
	 * request.
	 */
	private int parentId;
	private CustomeredProgressDialog pdialog;
	private HttpInteractive httpInstance;
	/**
	 * Child tags of the current parent gathered over all pages fetched so far; cleared when a new
	 * parent is picked, and handed to the adapter whole after each page.
	 */
	private List<TagBean> tagChildDatas = new ArrayList<TagBean>();
	/**
	 * Next child page to request; reset to 1 for a new parent and raised only after a page returns
	 * at least one tag.
	 */
	private int currPage = 1;
	private RelativeLayout ll_search;
	/**
	 * The inflated no-data view while it is attached to ll_search, otherwise null; going back to
	 * the parent level removes it.
	 */
	private View mView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.home_searchlist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		initVariable();
		initView();
		initListener();
		// Created before initData starts the first request, so the result callbacks can find it
		// and dismiss it.
		pdialog = CustomeredProgressDialog.createDialog(new Handler(),
				HomeKnowledgeListActivity.this,true);
		initData();
	}

	private void initVariable() {
		gson = new Gson();
		httpInstance = HttpInteractive.getInstance(this);
		adapter = new KnowledgeListAdapter(this);
		// Defaults to 1 when the extras have no "type" entry; any value other than 1 or 2 leaves
		// the title text unchanged in initView.
		type = getIntent().getExtras().getInt("type", 1);
		
	}

	private void initView() {
		ll_search = (RelativeLayout) findViewById(R.id.ll_search);
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		
		if(type == 1){
			title_desc.setText( getResources().getString(
					R.string.knowledge_pregnancy));
		}else if(type == 2){
			title_desc.setText( getResources().getString(
					R.string.knowledge_parenting));
		}
		

		lvSearchList = (PullToRefreshListView) findViewById(R.id.lvSearchList);
		lvSearchList.setAdapter(adapter);
	}

	private void initListener() {
		lvSearchList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (flag == 2) {
					// The list counts one header row before the adapter's items, so position 1 is
					// adapter index 0. The page and the gathered children are reset before the
					// request, and flag turns 3 at once, so a pull-up or tap made before the reply
					// already acts on the child level.
					parentId = ((TagBean) adapter.getItem(position - 1)).getId();
					currPage = 1;
					tagChildDatas.clear();
					getTagChild();
					flag = 3;
				} else {
					// At the child level the adapter holds tagChildDatas, so the item is a child
					// tag; a null item opens nothing.
					TagBean tagBean = (TagBean) adapter.getItem(position - 1);
					if(tagBean != null){
						int tagId = tagBean.getId();//标签id
						String titleName = tagBean.getTag_name();
						Intent intent = new Intent(HomeKnowledgeListActivity.this,HomeGetArticlelistActivity.class);
						intent.putExtra("tagId", tagId);
						intent.putExtra("titleName", titleName);
						startActivity(intent);
					}	
				}
			}
		});

		// Only pulling up at the end of the list triggers a refresh, so the header branch below
		// stays empty; pull-up is the paging gesture for child tags.
		lvSearchList.setMode(Mode.PULL_UP_TO_REFRESH);
		lvSearchList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (lvSearchList.isHeaderShown()) {

				} else {
					if (flag == 3) {
						getTagChild();//获取指定父类信息下的标签信息
					} else {
						// Parent tags come in a single request with no paging, so at that level
						// the indicator is only closed after 500 ms.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								lvSearchList.onRefreshComplete();
							}
						}, 500);
					}
				}
			}
		});
		title_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Same steps as the back-key path in onKeyDown: leave at level 2, or at level 3
				// drop the no-data view and show the kept parent list again without a new request.
				if (flag == 2) {
					finish();
				} else if (flag == 3) {
					if (mView != null) {
						ll_search.removeView(mView);
						mView = null;
					}
					adapter.setData(beansParent);
					adapter.notifyDataSetChanged();
					flag = 2;
				}
			}
		});
	}

	private void initData() {
		getTagParent();
	}

	/**
	 * 获取父标签
	 */
	private void getTagParent() {
		// Sends type both as tag_status and as the request tag. A code-0 reply replaces
		// beansParent with the parsed "list" array; a reply with any other code changes nothing on
		// screen.
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(this).getSession());
		params.put("tag_status", type);
		httpInstance.setTag(type+"");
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
							String info = object.getString("list");
							// 使用Gson解析服务器返回的json字符串
							beansParent = gson.fromJson(
									info,
									new TypeToken<List<TagBean>>() {
									}.getType());
							if (beansParent != null && beansParent.size() > 0) {
								// 存储缓存
								httpInstance.setSaveAble(true);
								adapter.setData(beansParent);
								adapter.notifyDataSetChanged();
							} else {
								// 未保存缓存
								httpInstance.setSaveAble(false);
								showNoData(ll_search);// 显示无数据页面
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
				showNoData(ll_search);// 显示无数据页面
			}

			@Override
			public void onFailure(int statusCode, int code) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvSearchList.onRefreshComplete();
				showNoData(ll_search);// 显示无数据页面
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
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
							String info = object.getString("list");
							// 使用Gson解析服务器返回的json字符串
							beansParent = gson.fromJson(
									info,
									new TypeToken<List<TagBean>>() {
									}.getType());
							if (beansParent != null && beansParent.size() > 0) {
								adapter.setData(beansParent);
								adapter.notifyDataSetChanged();
							} else {
								showNoData(ll_search);// 显示无数据页面
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
			}
		});
		httpInstance.post("/v1/article/gettagparent", params);

	}

	/** 无数据加载 */
	private void showNoData(final ViewGroup pViewParent) {
		// Only one no-data view is shown at a time.
		if (mView != null) {
			return;
		}
		// Inflated with no parent, so the fill-parent layout params are set here before the view
		// is added to ll_search.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mView = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.layout_no_data, null);
		mView.setLayoutParams(lp);
		pViewParent.addView(mView);
	}

	/**
	 * 获取子标签
	 */
	private void getTagChild() {
		// Requests page currPage of parentId's children. Example: the first tap sends page 1; ten
		// tags come back, the list shows ten and currPage becomes 2; a pull-up then sends page 2,
		// and an empty page 2 leaves both the list and currPage as they are.
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(this).getSession());
		params.put("parent_id", parentId);
		params.put("page", currPage);
		httpInstance.setTag(parentId+"");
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
							String info = object.getString("list");
							// 使用Gson解析服务器返回的json字符串
							List<TagBean> beans = gson.fromJson(
									info,
									new TypeToken<List<TagBean>>() {
									}.getType());
							if (beans != null && beans.size() > 0) {
								// 存储缓存
								httpInstance.setSaveAble(true);
								tagChildDatas.addAll(beans);
								adapter.setData(tagChildDatas);
								adapter.notifyDataSetChanged();
								currPage++;
							} else if (tagChildDatas.isEmpty()) {
								showNoData(ll_search);// 显示无数据页面
								// 未保存缓存
								httpInstance.setSaveAble(false);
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
				showNoData(ll_search);// 显示无数据页面
			}

			@Override
			public void onFailure(int statusCode, int code) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvSearchList.onRefreshComplete();
				showNoData(ll_search);// 显示无数据页面
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvSearchList.onRefreshComplete();
				if (data != null) {
					try {
						JSONTokener token = new JSONTokener(data);
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						// Unlike onSuccess, a non-zero code here shows the no-data view even when
						// earlier pages are listed, while an empty code-0 page shows nothing.
						if (returnCode == 0) {
							String info = object.getString("list");
							// 使用Gson解析服务器返回的json字符串
							List<TagBean> beans = gson.fromJson(
									info,
									new TypeToken<List<TagBean>>() {
									}.getType());
							if (beans != null && beans.size() > 0) {
								tagChildDatas.addAll(beans);
								adapter.setData(tagChildDatas);
								adapter.notifyDataSetChanged();
								currPage++;
							}
						} else {
							showNoData(ll_search);// 显示无数据页面
						}
					} catch (Exception e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
			}
		});
		httpInstance.post("/v1/article/gettagchild", params);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This local flag holds the return value and shadows the level field, which is therefore
		// read as this.flag below.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.flag == 2) {
				finish();
			} else if (this.flag == 3) {
				if (mView != null) {
					ll_search.removeView(mView);
					mView = null;
				}
				adapter.setData(beansParent);
				adapter.notifyDataSetChanged();
				this.flag = 2;
			}
			// Returning true consumes the back key, so at level 3 the activity stays open instead
			// of being finished by the default handling.
			flag = true; // 返回true，就是当前写的以后结束事件
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
