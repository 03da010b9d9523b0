/*
 * Shows a two-level tag list: parent tags for the "type" extra first, then, after a tap, the
 * children of that parent, loaded page by page on pull-up. Tapping a child opens
 * HomeGetArticlelistActivity for that tag. The field flag records which level is on screen (2
 * parents, 3 children). The click, refresh, back-key and title-back handlers all branch on it.
 * Each request installs its own result listener on the HttpInteractive before posting, so the
 * callbacks that run belong to whichever request was set up last. The parent list is cached in
 * beansParent so going back needs no new request.
 */
package com.ixtenia.android.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.home.knowledge.HomeGetArticlelistActivity;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.home.adapter.KnowledgeListAdapter;
import com.ixtenia.android.home.bean.TagBean;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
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
 * 知识标签列表页面
 */
public class HomeKnowledgeListActivity extends Activity {

	/**
	 * Parses the "list" array of each reply into TagBean lists for both requests.
	 */
	private Gson gson;

	private TextView title_desc;
	private ImageView title_back;
	/** 列表 **/
	private PullToRefreshListView lvSearchList;
	private KnowledgeListAdapter adapter;
	private CustomeredProgressDialog pdialog;
	private HttpInteractive httpInstance;

	/**
	 * Null until a parent reply parses. It is overwritten by any parsed reply, even an empty one,
	 * while the adapter only switches when rows arrive.
	 */
	private List<TagBean> beansParent;

	// 2（默认为2）显示父标签列表 3 显示父标签下的子标签列表
	private int flag = 2;
	/**
	 * Id of the parent tapped last; sent as parent_id on every child page request and used as the
	 * request tag.
	 */
	private int parentId;
	/**
	 * Children gathered over all pages for the current parent. While flag is 3 the adapter is
	 * given this same list, so appended pages show after notifyDataSetChanged.
	 */
	private List<TagBean> tagChildDatas = new ArrayList<TagBean>();
	/**
	 * Next child page to ask for. For example, after pages 1 and 2 both return rows it is 3, and
	 * the next pull-up requests page 3.
	 */
	private int currPage = 1;

	/**
	 * Read from the "type" extra: 1 or 2 picks the title text, and the value is also sent as
	 * tag_status.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.home_searchlist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		initVariable();
		initView();
		initListener();
		// Every callback of both requests dismisses this dialog, so it closes whatever the
		// outcome.
		pdialog.show();
		initData();
	}

	private void initVariable() {
		gson = new Gson();
		httpInstance = HttpInteractive.getInstance(this);
		adapter = new KnowledgeListAdapter(this);
		// getExtras() must return a bundle. A missing "type" key gives 0, which leaves the
		// layout's own title.
		type = getIntent().getExtras().getInt("type");
	}

	private void initView() {
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		if (type == 1) {
			title_desc.setText(getResources().getString(R.string.knowledge_pregnancy));
		} else if (type == 2) {
			title_desc.setText(getResources().getString(R.string.knowledge_parenting));
		}
		lvSearchList = (PullToRefreshListView) findViewById(R.id.lvSearchList);
		lvSearchList.setAdapter(adapter);
		// Built after the list is set up but before onCreate shows it.
		pdialog = new CustomeredProgressDialog(this);
	}

	private void initListener() {
		lvSearchList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表带刷新头部，位置需减一
				if (flag == 2) {
					parentId = ((TagBean) adapter.getItem(position - 1)).getId();
					// Page and child list are reset before the request so one parent's children
					// never pile onto another's. The flag moves to 3 only when a reply brings
					// children to show.
					currPage = 1;
					tagChildDatas.clear();
					// flag is still 2 here. If the reply brings no children, or fails, the parent
					// list stays on screen.
					getTagChild();
				} else {
					TagBean bean = (TagBean) adapter.getItem(position - 1);
					if (bean != null) {
						int tagId = bean.getId();
						String titleName = bean.getTag_name();
						Intent intent = new Intent(HomeKnowledgeListActivity.this, HomeGetArticlelistActivity.class);
						intent.putExtra("tagId", tagId);
						intent.putExtra("titleName", titleName);
						startActivity(intent);
					}
				}
			}
		});
		// Only pull-up is enabled, so a refresh here means "load the next page".
		lvSearchList.setMode(Mode.PULL_UP_TO_REFRESH);
		lvSearchList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (lvSearchList.isHeaderShown()) {
				} else {
					// In child mode a pull-up loads the next page. Parents are not paged, so the
					// indicator is just closed after 500 ms.
					if (flag == 3) {
						getTagChild();
					} else {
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

			@Override
			public void onClick(View v) {
				if (flag == 2) {
					finish();
				} else if (flag == 3) {
					// Restores the cached parents. tagChildDatas is left alone until the next
					// parent tap clears it.
					adapter.setData(beansParent);
					adapter.notifyDataSetChanged();
					flag = 2;
				}
			}
		});
		
	}

	/** 执行请求数据 **/
	private void initData() {
		getTagParent();
	}

	/** 获取标签下面的父标签 **/
	private void getTagParent() {
		RequestParams params = httpInstance.getRequestParams();
		// Sends the session and the type as tag_status. A reply is used only when its "code" is 0.
		params.put("__session", UserInfoUtils.get(this).getSession());
		params.put("tag_status", type);
		httpInstance.setTag(type + "");
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvSearchList.onRefreshComplete();
				if (data != null) {
					JSONTokener token = new JSONTokener(data);
					try {
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						if (returnCode == 0) {
							String info = object.getString("list");
							beansParent = gson.fromJson(info, new TypeToken<List<TagBean>>() {
							}.getType());
							if (beansParent != null && beansParent.size() > 0) {
								// setSaveAble is true only when the parsed list has rows.
								httpInstance.setSaveAble(true);
								adapter.setData(beansParent);
								adapter.notifyDataSetChanged();
							} else {
								httpInstance.setSaveAble(false);
							}
						}
					} catch (Exception e) {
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
			public void onNetWorkError(int statusCode, int code, String data) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvSearchList.onRefreshComplete();
				// A network-error reply may still carry a body. It is parsed the same way, but
				// setSaveAble is not touched.
				if (data != null) {
					JSONTokener token = new JSONTokener(data);
					try {
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						if (returnCode == 0) {
							String info = object.getString("list");
							beansParent = gson.fromJson(info, new TypeToken<List<TagBean>>() {
							}.getType());
							if (beansParent != null && beansParent.size() > 0) {
								adapter.setData(beansParent);
								adapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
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
		httpInstance.post("/v1/article/gettagparent", params);
	}

	/** 获取父标签下面的子标签 **/
	private void getTagChild() {
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(this).getSession());
		params.put("parent_id", parentId);
		// currPage is sent as it stands. It only advances in the callbacks, when a page returns
		// rows.
		params.put("page", currPage);
		httpInstance.setTag(parentId + "");
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvSearchList.onRefreshComplete();
				if (data != null) {
					JSONTokener token = new JSONTokener(data);
					try {
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						if (returnCode == 0) {
							String info = object.getString("list");
							List<TagBean> beans = gson.fromJson(info, new TypeToken<List<TagBean>>() {
							}.getType());
							if (beans != null && beans.size() > 0) {
								httpInstance.setSaveAble(true);
								// Pages are appended, never replaced. flag moves to 3 on the first
								// page with rows, which switches clicks to opening articles.
								tagChildDatas.addAll(beans);
								adapter.setData(tagChildDatas);
								adapter.notifyDataSetChanged();
								flag = 3;
								// Only incremented on a non-empty page, so an empty or failed page
								// is asked for again on the next pull-up.
								currPage++;
							} else {
								httpInstance.setSaveAble(false);
							}
						}
					} catch (Exception e) {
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
			public void onNetWorkError(int statusCode, int code, String data) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvSearchList.onRefreshComplete();
				if (data != null) {
					JSONTokener token = new JSONTokener(data);
					try {
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						if (returnCode == 0) {
							String info = object.getString("list");
							List<TagBean> beans = gson.fromJson(info, new TypeToken<List<TagBean>>() {
							}.getType());
							if (beans != null && beans.size() > 0) {
								tagChildDatas.addAll(beans);
								adapter.setData(tagChildDatas);
								adapter.notifyDataSetChanged();
								flag = 3;
								currPage++;
							}
						}
					} catch (Exception e) {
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
		httpInstance.post("/v1/article/gettagchild", params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: in child mode it returns to the parents (as the title back
		// button does), otherwise it finishes. Other keys go to the default handling.
		boolean bol;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (flag == 2) {
				finish();
			} else if (flag == 3) {
				adapter.setData(beansParent);
				adapter.notifyDataSetChanged();
				flag = 2;
			}
			bol = true;
		}else{
			bol = super.onKeyDown(keyCode,event);
		}
		return bol;
	}
	
	

}
