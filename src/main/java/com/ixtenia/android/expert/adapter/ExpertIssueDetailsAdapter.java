/*
 * Lists CommentInfo entries as rows of expert_issuedetails_item, and shows a placeholder row when
 * the list is one empty entry. Each comment row shows the author's avatar and nick, a shortened
 * creation string, the content and the first attached image, if there is one. Tapping that image
 * opens PersonShowImageActivity with its URL. Rows are reused through a ViewHolder kept in the
 * view tag.
 */
package com.ixtenia.android.expert.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.expert.ExpertIssueDetailsActivity;
import com.ixtenia.android.expert.bean.AdvisoryDetailInfo;
import com.ixtenia.android.expert.bean.CommentInfo;
import com.ixtenia.android.person.PersonShowImageActivity;
import com.ixtenia.android.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ExpertIssueDetailsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<CommentInfo> mLists = new ArrayList<CommentInfo>();
	private DisplayImageOptions options;
	Context context;

	public ExpertIssueDetailsAdapter(Context context, DisplayImageOptions options) {
		this.options = options;
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Unlike the other setData methods here, this one stores null as given, and getCount then
	 * returns 0.
	 */
	public void setData(List<CommentInfo> lists) {
		mLists = lists;
	}

	@Override
	public int getCount() {
		return mLists != null ? mLists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// a single empty entry stands for "no data"
		if ((mLists.size() == 1 && mLists.get(0).isEmpty())) {
			return -1;
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (getItemViewType(position) == -1) {
			view = mInflater.inflate(R.layout.list_no_data, null);
			TextView textView = (TextView) view.findViewById(R.id.tvListViewNodata);
			textView.setText("");
		} else {
			ViewHolder vHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.expert_issuedetails_item, null);
				vHolder = new ViewHolder();
				vHolder.HeadPortraitImg = (ImageView) convertView.findViewById(R.id.issue_comment_headportrait);
				vHolder.commentAuthorText = (TextView) convertView.findViewById(R.id.issue_comment_author);
				vHolder.commentDateText = (TextView) convertView.findViewById(R.id.issue_comment_date);
				vHolder.commentTextText = (TextView) convertView.findViewById(R.id.issue_comment_text);
				vHolder.imgCommentPphoto = (ImageView) convertView.findViewById(R.id.imgCommentPphoto);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			// Final so that the click listener below can capture it.
			final String imgUrl;
			CommentInfo info = null;
			if (mLists != null)
				info = mLists.get(position);
			if (info != null) {
				ImageLoader.getInstance().displayImage(info.getAvatar() != null ? info.getAvatar() : "", vHolder.HeadPortraitImg, options);
				vHolder.commentAuthorText.setText(info.getNick());
				String date = info.getCreated();
				// Strings longer than ten characters are cut to the five characters at indices 5
				// to 9; null, empty or shorter values are shown unchanged.
				if (info.getCreated() != null && !info.getCreated().equals("") && info.getCreated().length() > 10) {
					date = info.getCreated().substring(5, 10);
				}
				vHolder.commentDateText.setText(date);
				// Content containing a literal backslash followed by u goes through
				// Utils.unicode2String; other content is shown as it is.
				if (info.getContent().contains("\\u")) {
					String translatedStr = Utils.unicode2String(info.getContent());
					vHolder.commentTextText.setText(translatedStr);
				} else {
					vHolder.commentTextText.setText(info.getContent());
				}

				if (info.getImages() != null && info.getImages().size() > 0) {
					// Only the first image is used; its element is cast to
					// AdvisoryDetailInfo.ImageInfo, and its getOriganl_url value is both loaded
					// and passed to the viewer.
					imgUrl = ((AdvisoryDetailInfo.ImageInfo) info.getImages().get(0)).getOriganl_url();
					vHolder.imgCommentPphoto.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(imgUrl != null ? imgUrl : "", vHolder.imgCommentPphoto, options);
					// Each bind replaces the listener, so a recycled row opens the image of the
					// comment now bound to it.
					vHolder.imgCommentPphoto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Context is cast to ExpertIssueDetailsActivity, so the adapter must
							// be built with that activity; the viewer gets enterType 2, a
							// one-element ImageUrls array and currPosition 0.
							Intent intent = new Intent(context, PersonShowImageActivity.class);
							intent.putExtra("enterType", 2);
							String[] ImageUrls = { imgUrl };
							intent.putExtra("ImageUrls", ImageUrls);
							intent.putExtra("currPosition", 0);
							((ExpertIssueDetailsActivity) context).startActivity(intent);
						}
					});
				} else {
					// Hiding the view when there are no images clears a picture left over in a
					// recycled row.
					vHolder.imgCommentPphoto.setVisibility(View.GONE);
				}
			}
			view = convertView;
		}

		return view;
	}

	private class ViewHolder {
		private ImageView HeadPortraitImg;
		private TextView commentAuthorText;
		private TextView commentDateText;
		private TextView commentTextText;
		private ImageView imgCommentPphoto;
	}

}
