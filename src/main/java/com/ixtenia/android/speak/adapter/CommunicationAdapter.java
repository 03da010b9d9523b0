/*
 * Adapter that lists a category's posts, with pinned posts first, in rows reused through a
 * ViewHolder. setData rebuilds the adapter's own list by copying the given posts in that order.
 * getView fills each row with the post's title, author, counters, last-update time and a flag
 * badge.
 */
package com.ixtenia.android.speak.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.speak.bean.PostsListInfo;
import com.ixtenia.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CommunicationAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Owned by the adapter: setData clears it and refills it from the caller's posts instead of
     * keeping the caller's list.
     */
    private List<PostsListInfo> postsListInfos = new ArrayList<PostsListInfo>();

    public CommunicationAdapter(Context pContext) {
        mContext = pContext;
    }

    public void setData(List<PostsListInfo> infos) {
        // Nothing here notifies the list, so callers must call notifyDataSetChanged afterwards.
        postSort(infos);
    }

    /**
     * A stable partition: posts whose is_top is "1" come first and all others follow, each group
     * keeping its incoming order. Example: A(0), B(1), C(0), D(1) becomes B, D, A, C.
     */
    private void postSort(List<PostsListInfo> infos) {
        postsListInfos.clear();
        List<PostsListInfo> top = new ArrayList<PostsListInfo>();
        List<PostsListInfo> nom = new ArrayList<PostsListInfo>();
        PostsListInfo info;
        for (int i = 0; i < infos.size(); i++) {
            info = infos.get(i);
            if ("1".equals(info.getIs_top())) {
                top.add(info);
            } else {
                nom.add(info);
            }
        }

        postsListInfos.addAll(top);
        postsListInfos.addAll(nom);

    }

    @Override
    public int getCount() {
        return postsListInfos == null ? 0 : postsListInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an empty list or a negative position, so callers can test for null.
        if (postsListInfos != null && postsListInfos.size() > 0
                && position >= 0) {
            return postsListInfos.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already holds its ViewHolder in its tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.speek_communication_item, null);

            viewHolder.tvPostsTitle = (TextView) convertView
                    .findViewById(R.id.tvPostsTitle);
            viewHolder.tvPostsAuth = (TextView) convertView
                    .findViewById(R.id.tvPostsAuth);
            viewHolder.tvPostsReview = (TextView) convertView
                    .findViewById(R.id.tvPostsReview);
            viewHolder.tvPostsBrowse = (TextView) convertView
                    .findViewById(R.id.tvPostsBrowse);
            viewHolder.tvPostsLatestReply = (TextView) convertView
                    .findViewById(R.id.tvPostsLatestReply);
            viewHolder.flagTextViewEssence = (TextView) convertView
                    .findViewById(R.id.flagTextViewEssence);
            viewHolder.flagTextViewTop = (TextView) convertView
                    .findViewById(R.id.flagTextViewTop);
            viewHolder.tvPostsPraise = (TextView) convertView
                    .findViewById(R.id.tvPostsPraise);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PostsListInfo info = postsListInfos.get(position);
        viewHolder.tvPostsTitle.setText(info.getTitle());
        viewHolder.tvPostsAuth.setText(info.getNickname());

        viewHolder.tvPostsReview.setText(String.valueOf(info.getComment_num()));

        viewHolder.tvPostsPraise.setText(String.valueOf(info.getFavor_num()));

        String updateTime = info.getUpdate_time();

        String latestUpdateTime = "";
        // A null or empty update_time leaves the text after the label blank. Any other value must
        // parse as a long, or Long.parseLong throws.
        if (!TextUtils.isEmpty(updateTime)) {
            latestUpdateTime = Utils.getDateString(Long.parseLong(updateTime),
                    "MM月dd日 HH:mm");
        }
        viewHolder.tvPostsLatestReply.setText(mContext
                .getString(R.string.reply_latest_time) + latestUpdateTime);

        // The browse column shows post_num.
        viewHolder.tvPostsBrowse.setText("" + info.getPost_num());
        /** 普通帖显示标志 0:普通 1:置顶 */
        if (null != info.getIs_top() && "1".equals(info.getIs_top())) {
            // The top badge wins: a post that is both pinned and essence shows only the top badge,
            // because the essence flag is checked only for non-pinned posts. Both badges are set
            // on every bind because recycled rows keep their old visibility.
            viewHolder.flagTextViewTop.setVisibility(View.VISIBLE);
            viewHolder.flagTextViewEssence.setVisibility(View.GONE);
        } else {
            viewHolder.flagTextViewTop.setVisibility(View.GONE);
            if (null != info.getIs_essence()
                    && "1".equals(info.getIs_essence())) {
                viewHolder.flagTextViewEssence.setVisibility(View.VISIBLE);
            } else {
                viewHolder.flagTextViewEssence.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Holds the row's text views so reused rows skip the lookups.
     */
    public class ViewHolder {
        TextView tvPostsTitle, tvPostsAuth, tvPostsReview, tvPostsBrowse,
                tvPostsLatestReply, flagTextViewEssence, flagTextViewTop,
                tvPostsPraise;
    }
}
