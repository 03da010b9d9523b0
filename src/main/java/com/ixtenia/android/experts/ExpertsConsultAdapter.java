/*
 * Renders a two-sided message thread in a list, turning each ExpertsConsultBean into either an
 * expert row or a user row according to its is_expert flag. getItemViewType and getViewTypeCount
 * make the list recycle a row only into a row of the same kind, and getView fills a cached holder
 * with either the text content or a thumbnail. Tapping a thumbnail opens PersonShowImageActivity
 * with the full-size URL, which getView stored as the image view's tag. setNeedHideImg swaps every
 * image message for a placeholder string, and addList and addListBefore append or prepend
 * messages, then notify the list.
 */
package com.ixtenia.android.experts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.ExpertsConsultBean;
import com.ixtenia.android.person.PersonShowImageActivity;
import com.ixtenia.android.utils.CrashHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * 和专家私信的适配器
 */
@SuppressLint("SimpleDateFormat")
public class ExpertsConsultAdapter extends BaseAdapter implements View.OnClickListener{

    LayoutInflater inflater;

    Context context;

    /**
     * Used only by formatTime, so output is month/day plus 24-hour time in the device's default
     * time zone.
     */
    SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");

    DisplayImageOptions options;

    ImageLoader imageInstance;

    /**
     * Holds the caller's list by reference until addListBefore replaces it with a new ArrayList;
     * after that, getData returns a list the caller never saw.
     */
    List<ExpertsConsultBean> data;
    
    /**
     * The two type values must stay 0 and 1, because BaseAdapter requires getItemViewType to
     * return a value from 0 to getViewTypeCount() - 1.
     */
    final int TYPE_EXPERT = 0;
    
    final int TYPE_USER = 1;
    
    /**
     * When true, rows whose smallimg is non-empty show the hide_img string instead of the
     * thumbnail. setNeedHideImg does not notify the list, so the change shows on the next getView.
     */
    boolean needHideImg = false;
    
    public ExpertsConsultAdapter(Context context , List<ExpertsConsultBean> list){
        this.context = context;
        this.data = list;
        this.inflater = LayoutInflater.from(context);
        
        // The same default drawable stands in while loading, for an empty URI and on failure, so
        // avatar and image slots never stay blank.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_mother)
        .showImageForEmptyUri(R.drawable.default_mother)
        .showImageOnFail(R.drawable.default_mother)
        .cacheInMemory(true)
        .build();
        imageInstance = ImageLoader.getInstance();
    }
    
    @Override
    public int getCount() {
        // A null list yields zero rows, so getView and getItem are not called for it.
        return data != null ? data.size() : 0;
    }
    
    public void setNeedHideImg(boolean hide){
        needHideImg = hide;
    }
    
    /**
     * Appends in place, so if data is the list the caller passed in, that list grows too. On a
     * ConcurrentModificationException (for example when addList is data itself), the error is
     * logged and the notify is skipped.
     */
    public void addList(List<ExpertsConsultBean> addList) {
        try {
            for (ExpertsConsultBean e : addList) {
                data.add(e);
            }
            ExpertsConsultAdapter.this.notifyDataSetChanged();
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
            CrashHandler.trackLog(e);
        }
    }
    
    /**
     * 把新数据添加到现有数据的前面
     */
    public void addListBefore(List<ExpertsConsultBean> addList) {
        try {
            // Copying the new items first puts them ahead of the old ones. For example, data [c,
            // d] plus addList [a, b] gives [a, b, c, d].
            List< ExpertsConsultBean> tempList = new ArrayList<ExpertsConsultBean>();
            for (ExpertsConsultBean e : addList) {
                tempList.add(e);
            }
            tempList.addAll(data);
            this.data = tempList;
            ExpertsConsultAdapter.this.notifyDataSetChanged();
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
            CrashHandler.trackLog(e);
        }
    }
    
    public List<ExpertsConsultBean> getData() {
        return data;
    }

    @Override
    public Object getItem(int position) {  
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        ExpertsConsultBean consultBean = data.get(position);
        // Only an is_expert value of exactly 1 gives an expert row; 0 or any other value gives a
        // user row.
        return 1 == consultBean.getIs_expert() ? TYPE_EXPERT : TYPE_USER;
    }
    
    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns.
        return 2;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderExpert expertHolder = null;
        ViewHolderUser userHolder = null;
        int type = getItemViewType(position);
        // A non-null convertView comes from a row of the same type, so its tag is the holder
        // stored for that type when it was inflated.
        if (null == convertView) {
            switch (type) {
            case TYPE_EXPERT:
                // Passing parent with false applies the parent's layout params without attaching
                // the row; ListView attaches it itself.
                convertView = inflater.inflate(R.layout.experts_consult_item, parent , false);
                expertHolder = new ViewHolderExpert();
                expertHolder.expertIcon = (ImageView)convertView.findViewById(R.id.expertIcon);
                expertHolder.replyText = (TextView)convertView.findViewById(R.id.expert_reply);
                expertHolder.replyTime = (TextView)convertView.findViewById(R.id.reply_time);
                expertHolder.replyImg = (ImageView)convertView.findViewById(R.id.expert_reply_img);
                convertView.setTag(expertHolder);
                break;
            case TYPE_USER:
                convertView = inflater.inflate(R.layout.user_consult_item, parent , false);
                userHolder = new ViewHolderUser();
                userHolder.userIcon = (ImageView)convertView.findViewById(R.id.userIcon);
                userHolder.consultText = (TextView)convertView.findViewById(R.id.user_consult);
                userHolder.consultTime = (TextView)convertView.findViewById(R.id.consult_time);
                userHolder.consultImg = (ImageView)convertView.findViewById(R.id.user_consult_img);
                convertView.setTag(userHolder);
                break;
            default:
                break;
            }
            
        } else {
            switch (type) {
            case TYPE_EXPERT:
                expertHolder = (ViewHolderExpert)convertView.getTag();
                break;
            case TYPE_USER:
                userHolder = (ViewHolderUser)convertView.getTag();
                break;
            default:
                break;
            }
        }
        ExpertsConsultBean bean = data.get(position);
        String smallImgUrl = bean.getSmallimg();
        String bigImgUrl = bean.getBigimg();
        
        // Each branch sets both the text and image visibility and resets the text, because a
        // recycled row still shows the state of whatever message it displayed before.
        switch (type) {
        case TYPE_EXPERT:
            imageInstance.displayImage(bean.getAvatar(), expertHolder.expertIcon, options);
            if (!TextUtils.isEmpty(smallImgUrl)) {
                if (needHideImg) {
                    expertHolder.replyText.setVisibility(View.VISIBLE);
                    expertHolder.replyImg.setVisibility(View.GONE);
                    expertHolder.replyText.setText(context.getString(R.string.hide_img));
                    
                } else {
                    expertHolder.replyText.setVisibility(View.GONE);
                    expertHolder.replyImg.setVisibility(View.VISIBLE);
                    imageInstance.displayImage(smallImgUrl, expertHolder.replyImg, options);
                    // onClick reads this tag back, so the tag must be the big-image URL, set every
                    // time the thumbnail is shown.
                    expertHolder.replyImg.setTag(bigImgUrl);
                    expertHolder.replyImg.setOnClickListener(this);
                    expertHolder.replyText.setText("");
                }
            } else {
                expertHolder.replyText.setVisibility(View.VISIBLE);
                expertHolder.replyImg.setVisibility(View.GONE);
                expertHolder.replyText.setText(bean.getContent());
            }
            // create_time is in seconds; formatTime converts it to milliseconds.
            expertHolder.replyTime.setText(formatTime(bean.getCreate_time()));
            break;
        case TYPE_USER:
            imageInstance.displayImage(bean.getAvatar(), userHolder.userIcon, options);
            if (!TextUtils.isEmpty(smallImgUrl)) {
                if (needHideImg) {
                    userHolder.consultText.setVisibility(View.VISIBLE);
                    userHolder.consultImg.setVisibility(View.GONE);
                    userHolder.consultText.setText(context.getString(R.string.hide_img));
                } else {
                    userHolder.consultText.setVisibility(View.GONE);
                    userHolder.consultImg.setVisibility(View.VISIBLE);
                    imageInstance.displayImage(smallImgUrl, userHolder.consultImg, options);
                    userHolder.consultImg.setTag(bigImgUrl);
                    userHolder.consultImg.setOnClickListener(this);
                    userHolder.consultText.setText("");
                }
            } else {
                userHolder.consultText.setVisibility(View.VISIBLE);
                userHolder.consultImg.setVisibility(View.GONE);
                userHolder.consultText.setText(bean.getContent());
            }
            userHolder.consultTime.setText(formatTime(bean.getCreate_time()));
            break;
        default:
            break;
        }
        
        return convertView;
    }

    class ViewHolderExpert {
        ImageView expertIcon;
        TextView replyText;
        TextView replyTime;
        ImageView replyImg;
    }
    
    class ViewHolderUser {
        ImageView userIcon;
        TextView consultText;
        TextView consultTime;
        ImageView consultImg;
    }

    /**
     * The multiplication is done in long, so there is no int overflow; for example, 1000 seconds
     * becomes 1,000,000 ms. java.sql.Date is a java.util.Date, so the formatter accepts it.
     */
    private String formatTime(long time){
        java.sql.Date date = new java.sql.Date(time * 1000);
        return format.format(date);
    }

    @Override
    public void onClick(View v) {
        // The tag is the bigimg URL that getView set on the thumbnail; it can be empty if the bean
        // carried only a small image.
        String bigImgUrl = (String) v.getTag();
        Intent imgIntent = new Intent(context,PersonShowImageActivity.class);
        // The viewer receives enterType 2 and a one-element ImageUrls array holding that single
        // URL.
        imgIntent.putExtra("enterType", 2);
        imgIntent.putExtra("ImageUrls", new String[]{bigImgUrl});
        context.startActivity(imgIntent);
    }
}
