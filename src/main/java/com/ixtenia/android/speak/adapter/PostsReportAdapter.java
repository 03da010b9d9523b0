/*
 * Binds each PostReplyInfo given to setData to a recycled row showing nickname, content, time,
 * avatar and at most one picture, with every image loaded through the shared ImageLoader using
 * mOptions. A reply whose isEmpty() is true is built instead as a new centered TextView. The
 * avatar listener reads userName only when tapped, so a later setUserName takes effect on rows
 * already shown. setData only swaps the list reference, so the rows change only after the caller
 * notifies the list.
 */
package com.ixtenia.android.speak.adapter;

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
import com.ixtenia.android.speak.bean.PostReplyInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 帖子详情的评论列表。只有一条 empty 评论时显示"暂无评论"。
 * userName 为当前登录用户的昵称: 点自己评论的头像不打开个人主页(同详情头部)。
 */
public class PostsReportAdapter extends BaseAdapter {

	private Context mContext;
	private List<PostReplyInfo> mInfos;
	private String userName;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Avatars and pictures share this option set: the default icon shows while loading, for an
	 * empty URL and on failure, and downloaded images are cached on disk.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.speek_default_icon)
			.showImageForEmptyUri(R.drawable.speek_default_icon)
			.showImageOnFail(R.drawable.speek_default_icon).cacheOnDisk(true)
			.build();

	public PostsReportAdapter(Context pContext, String userName) {
		this.mContext = pContext;
		this.userName = userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setData(List<PostReplyInfo> infos) {
		mInfos = infos;
	}

	@Override
	public int getCount() {
		// Returns 0 until setData is called; getItem and getItemViewType rely on being asked only
		// for positions below this count.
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

	@Override
	public int getItemViewType(int position) {
		// 占位行不参与复用
		if (mInfos.get(position).isEmpty()) {
			// -1 equals AdapterView's ITEM_VIEW_TYPE_IGNORE, so the list never hands these rows
			// back as contextView, and the ViewHolder cast below only meets inflated rows.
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
		if (getItemViewType(position) == -1) {
			TextView empty = new TextView(mContext);
			empty.setText(mContext.getString(R.string.no_comment));
			empty.setTextSize(16);
			empty.setGravity(Gravity.CENTER);
			empty.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			return empty;
		}
		ViewHolder viewHolder;
		if (contextView == null) {
			viewHolder = new ViewHolder();
			contextView = LayoutInflater.from(mContext).inflate(R.layout.speek_report_item, null);
			viewHolder.tvReportAuth = (TextView) contextView.findViewById(R.id.tvReportAuth);
			viewHolder.tvReportContent = (TextView) contextView.findViewById(R.id.tvReportContent);
			viewHolder.tvReportTime = (TextView) contextView.findViewById(R.id.tvReportTime);
			viewHolder.ibReportImg = (ImageView) contextView.findViewById(R.id.ibReportImg);
			viewHolder.ciReportAuthIcon = (CircleImageView) contextView.findViewById(R.id.ciReportAuthIcon);
			// The holder is kept as the tag, so a recycled row skips the five lookups.
			contextView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contextView.getTag();
		}
		final PostReplyInfo info = mInfos.get(position);
		viewHolder.tvReportAuth.setText(info.getNickname());
		viewHolder.tvReportContent.setText(info.getContent());
		viewHolder.tvReportTime.setText(info.getCreate_time());
		String iconImg = info.getAvatar();
		// A null avatar becomes an empty string, which mOptions shows as the default icon.
		imageLoader.displayImage(iconImg != null ? iconImg.trim() : "", viewHolder.ciReportAuthIcon, mOptions);
		// 只显示第一张图片
		if (info.getImages() != null && info.getImages().size() > 0) {
			viewHolder.ibReportImg.setVisibility(View.VISIBLE);
			String urlImg = info.getImages().get(0).getOrigin_url();
			imageLoader.displayImage(urlImg != null ? urlImg.trim() : "", viewHolder.ibReportImg, mOptions);
		} else {
			// A recycled row may still show an earlier reply's picture, so the picture is hidden
			// explicitly when this reply has none.
			viewHolder.ibReportImg.setVisibility(View.GONE);
		}
		// The listener is replaced on every bind so that it captures this row's info, not the
		// reply the recycled view showed before.
		viewHolder.ciReportAuthIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Matching is by nickname, not uid; while userName is null, every avatar opens the
				// profile.
				if (userName != null && userName.equals(info.getNickname())) {
					return;
				}
				Intent intent = new Intent(mContext, PersonOthersActivity.class);
				intent.putExtra("UID", info.getUid());
				mContext.startActivity(intent);
			}
		});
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
