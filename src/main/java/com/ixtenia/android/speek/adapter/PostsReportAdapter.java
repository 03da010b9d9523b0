/*
 * Lists replies with author nickname, content, time, avatar and the first attached image, loading
 * images through Universal Image Loader with the options given to the constructor. A list holding
 * exactly one entry whose isEmpty() is true is drawn as a single centred no_comment text instead.
 * Tapping an avatar opens PersonOthersActivity with the reply's uid in the "UID" extra as a
 * string. setData keeps the list by reference, and addData appends later batches into it.
 */
package com.ixtenia.android.speek.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.customview.circularimage.CircleImageView;
import com.ixtenia.android.person.PersonOthersActivity;
import com.ixtenia.android.speak.bean.ImagesInfo;
import com.ixtenia.android.speak.bean.PostReplyInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PostsReportAdapter extends BaseAdapter {

	private Context mContext;
	private List<PostReplyInfo> mInfos;
	/**
	 * Process-wide ImageLoader singleton, shared with any other caller of getInstance.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;
	
	public PostsReportAdapter(Context pContext, DisplayImageOptions options) {
		super();
		this.mContext = pContext;
		this.mOptions = options;
	}

	/**
	 * infos must be an ArrayList or null, or the cast throws ClassCastException; the list is kept
	 * by reference, not copied.
	 */
	public void setData(List<PostReplyInfo> infos) {
		if (mInfos != null) {
			mInfos = null;
		}
		mInfos = (ArrayList<PostReplyInfo>) infos;
	}
	
	/**
	 * Adds into the list from setData, so setData must first have supplied a non-null list.
	 */
	public void addData(ArrayList<PostReplyInfo> infos) {
		if (infos == null)return;
		mInfos.addAll(infos);
	}

	@Override
	public int getCount() {
		return mInfos == null ? 0 : mInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The test looks at the whole list, not at position, and matches only a one-entry list; -1
	 * equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list view does not recycle that row.
	 */
	@Override
	public int getItemViewType(int position) {
		if (mInfos.size() == 1 && mInfos.get(0).isEmpty()) {
			return -1;
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View contextView, ViewGroup parent) {
		
		// The placeholder is built fresh on every call and contextView is ignored, so no reply row
		// is reused for it.
		if (getItemViewType(position) == -1) {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			TextView empty = new TextView(mContext);
			empty.setText(mContext.getString(R.string.no_comment));
			empty.setTextSize(16);
			empty.setGravity(Gravity.CENTER);
			empty.setLayoutParams(params);
			contextView = empty;
		} else {
			ViewHolder viewHolder = null;
			if (contextView == null) {
				viewHolder = new ViewHolder();
				contextView = LayoutInflater.from(mContext).inflate(R.layout.speek_report_item, null);
				viewHolder.tvReportAuth = (TextView) contextView.findViewById(R.id.tvReportAuth);
				viewHolder.tvReportContent = (TextView) contextView.findViewById(R.id.tvReportContent);
				viewHolder.tvReportTime = (TextView) contextView.findViewById(R.id.tvReportTime);
				viewHolder.ibReportImg = (ImageView) contextView.findViewById(R.id.ibReportImg);
				viewHolder.ciReportAuthIcon = (CircleImageView) contextView.findViewById(R.id.ciReportAuthIcon);
				contextView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contextView.getTag();
			}
			// Final so the avatar click listener can read the reply's uid.
			final PostReplyInfo info = mInfos.get(position);
			// A null entry leaves the row as it was inflated or last bound.
			if (info==null) {
				return contextView;
			}
			viewHolder.tvReportAuth.setText(info.getNickname());
			viewHolder.tvReportContent.setText(info.getContent());
			viewHolder.tvReportTime.setText(info.getCreate_time());
			String iconImg = info.getAvatar();
			// With a null avatar no load starts, and the view keeps its current image.
			if (iconImg != null) {
				imageLoader.displayImage(iconImg != null ? iconImg.trim() : "", viewHolder.ciReportAuthIcon, mOptions);
			}
			// getImages must not return null; only the first image is shown, from its origin_url,
			// trimmed.
			if (info.getImages().size() > 0) {
				viewHolder.ibReportImg.setVisibility(View.VISIBLE);
				String urlImg = ((ImagesInfo) info.getImages().get(0)).getOrigin_url();
				imageLoader.displayImage(urlImg != null ? urlImg.trim() : "", viewHolder.ibReportImg, mOptions);
				viewHolder.ibReportImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
			} else {
				viewHolder.ibReportImg.setVisibility(View.GONE);
			}
			viewHolder.ciReportAuthIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// StringBuilder turns the value of getUid into a String whatever its type.
					String uid = new StringBuilder().append(info.getUid()).toString();
					Intent intent = new Intent(mContext, PersonOthersActivity.class);
					intent.putExtra("UID", uid);
					mContext.startActivity(intent);
				}
			});
		}
		return contextView;
	}

	public class ViewHolder {
		TextView tvReportAuth;
		TextView tvReportContent;
		TextView tvReportTime;
		ImageView ibReportImg;
		CircleImageView ciReportAuthIcon;
	}
}
