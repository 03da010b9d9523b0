/*
 * Adapter for posts the user has favored. It is laid out like the own-posts list but adds an
 * author column. It takes its list only at construction and grows that list through addList,
 * reusing rows through a ViewHolder.
 */
package com.ixtenia.android.speak.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.speak.bean.MyPostsInfo;

import java.util.ConcurrentModificationException;
import java.util.List;

public class MyPraisePostsAdapter extends BaseAdapter {

    private Context context; // 运行上下文
    /**
     * Used directly and never null-checked, so the constructor must receive a non-null list. The
     * adapter and the caller share the same list object.
     */
    private List<MyPostsInfo> list; // 信息集合

    // 当前类的构造函数
    public MyPraisePostsAdapter(Context context, List<MyPostsInfo> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Appends posts when paging and redraws after each one. A ConcurrentModificationException
     * stops the loop quietly and keeps the posts already appended.
     */
    public void addList(List<MyPostsInfo> addList) {
        try {
            for (MyPostsInfo m : addList) {
                this.list.add(m);
                notifyDataSetChanged();
            }
        } catch (ConcurrentModificationException e) {

        }
    }

    @Override
    public int getCount() {
        // Reports the current size of the shared list, so posts the caller adds to it outside
        // addList are counted too.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 声明ViewHolder
        ViewHolder viewHolder;
        // Only a new row is inflated and searched for its views; a recycled row brings its holder
        // in the tag.
        if (convertView == null) {
            // 初始化ViewHolder
            viewHolder = new ViewHolder();
            // 实例化
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.speak_praise_posts_item, null);
            // 获取组件
            viewHolder.tvPostsTitle = (TextView) convertView
                    .findViewById(R.id.tvPostsTitle); // 标题
            viewHolder.tvAuthor = (TextView) convertView
                    .findViewById(R.id.tvAuthor); // 作者
            viewHolder.tvPostsBrowse = (TextView) convertView
                    .findViewById(R.id.tvPostsBrowse);
            viewHolder.tvPostsReview = (TextView) convertView
                    .findViewById(R.id.tvPostsReview);
            viewHolder.tvPostsPraise = (TextView) convertView
                    .findViewById(R.id.tvPostsPraise);
            viewHolder.flagTextViewEssence = (TextView) convertView
                    .findViewById(R.id.flagTextViewEssence);
            viewHolder.flagTextViewTop = (TextView) convertView
                    .findViewById(R.id.flagTextViewTop);
            convertView.setTag(viewHolder);
        } else {
            // 取出ViewHolder
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 取出bean对象
        MyPostsInfo info = list.get(position);

        viewHolder.tvPostsTitle.setText(info.getTitle());
        // The author column is the field this row has beyond the own-posts row.
        viewHolder.tvAuthor.setText(info.getNickname());
        viewHolder.tvPostsBrowse.setText(String.valueOf(info.getBrowse_num()));
        viewHolder.tvPostsReview.setText(String.valueOf(info.getComment_num()));
        viewHolder.tvPostsPraise.setText(String.valueOf(info.getFavor_num()));
        // Only an int value of 1 shows the top badge. Both branches set the visibility because
        // recycled rows keep their last state.
        if (info.getIs_top() == 1) {
            viewHolder.flagTextViewTop.setVisibility(View.VISIBLE);
        } else {
            viewHolder.flagTextViewTop.setVisibility(View.GONE);
        }
        // Checked separately from the top flag, so a pinned essence post shows both badges.
        if (info.getIs_essence() == 1) {
            viewHolder.flagTextViewEssence.setVisibility(View.VISIBLE);
        } else {
            viewHolder.flagTextViewEssence.setVisibility(View.GONE);
        }
        return convertView;
    }

    /***
     * 初始化ViewHolder
     **/
    public class ViewHolder {
        /**
         * Holds the row's views, author included, so reused rows skip the lookups.
         */
        TextView tvPostsTitle, tvAuthor, tvPostsBrowse, tvPostsReview,
                tvPostsPraise, flagTextViewTop, flagTextViewEssence;
    }
}
