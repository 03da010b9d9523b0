/*
 * Feeds a list view with post rows, keeping posts grouped as top, then essence, then ordinary.
 * setData builds a new backing list from a batch, and addData regroups the old and new posts
 * together, so new top posts rise above earlier essence and ordinary ones. getView binds each
 * post's title, nickname, comment count and at most one badge into a recycled row. setData must
 * run before addData, because addData reads the existing list.
 */
package com.ixtenia.android.speek.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.speek.bean.PostsListInfo;

import java.util.ArrayList;
import java.util.List;

public class CommunicationAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Backing list in display order; it stays null until setData runs, and getCount reports zero
	 * while it is null.
	 */
	private List<PostsListInfo> postsListInfos;

	public CommunicationAdapter(Context pContext) {
		super();
		this.mContext = pContext;
	}

	/**
	 * infos must not be null, because postSort reads its size.
	 */
	public void setData(List<PostsListInfo> infos) {
		if (postsListInfos != null) {
			postsListInfos = null;
		}
		postsListInfos = new ArrayList<PostsListInfo>();
		postSort(infos);
	}
	
	// Orders posts: top ones first, then essence ones, then the rest
	private void postSort(List<PostsListInfo> infos) {
		List<PostsListInfo> listTop = new ArrayList<PostsListInfo>();
		List<PostsListInfo> listEssence = new ArrayList<PostsListInfo>();
		List<PostsListInfo> listNomal = new ArrayList<PostsListInfo>();
		// Order inside each group follows the input order.
		for (int i = 0; i < infos.size(); i++) {
			PostsListInfo info = infos.get(i);
			// A post with both is_top and is_essence equal to 1 goes only into the top group; any
			// value other than 1 counts as unset.
			if (info.getIs_top() == 1) {
				listTop.add(info);
			} else {
				if (info.getIs_essence() == 1) {
					listEssence.add(info);
				} else {
					listNomal.add(info);
				}
			}
		}
		postsListInfos.addAll(listTop);
		postsListInfos.addAll(listEssence);
		postsListInfos.addAll(listNomal);
	}
	
	public void addData(List<PostsListInfo> infos) {
		if (infos == null)return;
		postSortMore(infos);
	}
	
	/**
	 * Regroups old and new posts together rather than appending, so existing [T1, E1, N1] plus new
	 * [T2, N2] gives [T1, T2, E1, N1, N2]. setData must have run first, or postsListInfos is null
	 * here.
	 */
	private void postSortMore(List<PostsListInfo> infos) {
		List<PostsListInfo> listTop = new ArrayList<PostsListInfo>();
		List<PostsListInfo> listEssence = new ArrayList<PostsListInfo>();
		List<PostsListInfo> listNomal = new ArrayList<PostsListInfo>();
		for (int i = 0; i < postsListInfos.size(); i++) {
			PostsListInfo info = postsListInfos.get(i);
			if (info.getIs_top() == 1) {
				listTop.add(info);
			} else {
				if (info.getIs_essence() == 1) {
					listEssence.add(info);
				} else {
					listNomal.add(info);
				}
			}
		}
		for (int i = 0; i < infos.size(); i++) {
			PostsListInfo info = infos.get(i);
			if (info.getIs_top() == 1) {
				listTop.add(info);
			} else {
				if (info.getIs_essence() == 1) {
					listEssence.add(info);
				} else {
					listNomal.add(info);
				}
			}
		}
		// The old list is replaced only after the loops above have copied all of it into the three
		// groups.
		postsListInfos = null;
		postsListInfos = new ArrayList<PostsListInfo>();
		postsListInfos.addAll(listTop);
		postsListInfos.addAll(listEssence);
		postsListInfos.addAll(listNomal);
	}
	

	@Override
	public int getCount() {
		return postsListInfos == null ? 0 : postsListInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return postsListInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a merge that moves posts changes their ids.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View contextView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Child views are looked up only for a newly inflated row; a recycled row reuses the
		// ViewHolder kept in its tag.
		if (contextView == null) {
			viewHolder = new ViewHolder();
			contextView = LayoutInflater.from(mContext).inflate(R.layout.speek_communication_item, null);
			viewHolder.tvPostsTitle = (TextView) contextView.findViewById(R.id.tvPostsTitle);
			viewHolder.tvPostsAuth = (TextView) contextView.findViewById(R.id.tvPostsAuth);
			viewHolder.tvPostsReview = (TextView) contextView.findViewById(R.id.tvPostsReview);
			viewHolder.flagTextViewEssence = (TextView) contextView.findViewById(R.id.flagTextViewEssence);
			viewHolder.flagTextViewTop = (TextView) contextView.findViewById(R.id.flagTextViewTop);
			contextView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contextView.getTag();
		}
		PostsListInfo info = postsListInfos.get(position);
		viewHolder.tvPostsTitle.setText(info.getTitle());
		viewHolder.tvPostsAuth.setText(info.getNickname());
		viewHolder.tvPostsReview.setText(String.valueOf(info.getComment_num()));
		// Both badges are set on every call, so a recycled row never keeps the badge of its
		// previous post; top wins over essence, as in the grouping.
		if (info.getIs_top() == 1) {
			viewHolder.flagTextViewTop.setVisibility(View.VISIBLE);
			viewHolder.flagTextViewEssence.setVisibility(View.GONE);
		} else {
			viewHolder.flagTextViewTop.setVisibility(View.GONE);
			if (info.getIs_essence() == 1) {
				viewHolder.flagTextViewEssence.setVisibility(View.VISIBLE);
			} else {
				viewHolder.flagTextViewEssence.setVisibility(View.GONE);
			}
		}
		return contextView;
	}

	/**
	 * Cached child views of one row, stored as that row's tag.
	 */
	public class ViewHolder {
		TextView tvPostsTitle;
		TextView tvPostsAuth;
		TextView tvPostsReview;
		TextView flagTextViewEssence;
		TextView flagTextViewTop;
	}
}
