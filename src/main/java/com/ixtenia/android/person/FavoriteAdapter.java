/*
 * Adapts a list of Collection favorites to rows in two layouts. Items whose type is 1 or 4 get a
 * row with a cover image, title and date; all others get a circular avatar, content, nickname and
 * date. getItemViewType picks the layout, and getView inflates or reuses a row, fills it through a
 * per-layout view holder and loads images with Universal Image Loader. Tapping a row opens either
 * ClassRoomActivity with the item id or GroundWebActivity with its html5 URL, and addList appends
 * later pages to the same list passed to the constructor.
 */
package com.ixtenia.android.person;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.Collection;
import com.ixtenia.android.customview.circularimage.CircularImage;
import com.ixtenia.android.school.ClassRoomActivity;
import com.ixtenia.android.school.GroundWebActivity;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ConcurrentModificationException;
import java.util.List;

public class FavoriteAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	/**
	 * Held by reference, so addList grows the caller's list object as well.
	 */
	List<Collection> list;

	/**
	 * Rebuilt in getView for every bound row, carrying the placeholder drawable of that row's
	 * layout.
	 */
	DisplayImageOptions options;
	ImageLoader imageInstance;

	/**
	 * View type ids returned by getItemViewType; they must stay within 0..getViewTypeCount()-1,
	 * here 0 and 1 with a count of 2.
	 */
	final int TYPE_CLASSROOM = 0;
	final int TYPE_PLAYGROUND = 1;

	public FavoriteAdapter(Context context, List<Collection> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		imageInstance = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : -1;
	}

	/**
	 * 加载数据
	 * 
	 * @param addList
	 */
	public void addList(List<Collection> addList) {
		// Items are appended in order and one notifyDataSetChanged then redraws the list; if a
		// ConcurrentModificationException escapes the loop it is logged and no notify is sent.
		try {
			for (Collection vo : addList) {
				list.add(vo);
			}

			notifyDataSetChanged();
		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
			CrashHandler.trackLog(e);
		}
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		Collection collection = list.get(position);
		// Types 1 and 4 share the classroom layout; any other value, e.g. 2, falls to the
		// playground layout.
		if (collection.getType() == 1 || collection.getType() == 4)
			return this.TYPE_CLASSROOM;
		else
			return this.TYPE_PLAYGROUND;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return, so the ListView
		// keeps separate recycling pools for the two layouts.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderCR classRoomHolder = null;
		ViewHolderPG playGroundHolder = null;
		int type = getItemViewType(position);

		// A null convertView means there is no row to recycle, so the layout for this type is
		// inflated and its child views are cached in a holder stored as the tag.
		if (convertView == null) {
			switch (type) {
			case TYPE_CLASSROOM:
				convertView = inflater.inflate(R.layout.favorite_classroom_item, parent, false);
				classRoomHolder = new ViewHolderCR();
				classRoomHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				classRoomHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				classRoomHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				convertView.setTag(classRoomHolder);
				Log.i("FavoriteAdapter", "AAA");
				break;
			case TYPE_PLAYGROUND:
				convertView = inflater.inflate(R.layout.favorite_playground_item, parent, false);
				playGroundHolder = new ViewHolderPG();
				playGroundHolder.iv_avatar = (CircularImage) convertView.findViewById(R.id.iv_avatar);
				playGroundHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				playGroundHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				playGroundHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				convertView.setTag(playGroundHolder);
				Log.i("FavoriteAdapter", "BBB");
				break;
			}
		} else {
			// A recycled row comes from the pool of the same view type, so the tag holds the
			// holder class matching this type.
			switch (type) {
			case TYPE_CLASSROOM:
				classRoomHolder = (ViewHolderCR) convertView.getTag();
				break;
			case TYPE_PLAYGROUND:
				playGroundHolder = (ViewHolderPG) convertView.getTag();
				break;
			}
		}

		switch (type) {
		case TYPE_CLASSROOM:
			// The same placeholder is shown while loading, for an empty URI and on failure, and
			// images are cached in memory.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_text_icon)
					.showImageForEmptyUri(R.drawable.default_text_icon)
					.showImageOnFail(R.drawable.default_text_icon).cacheInMemory(true).build();
			imageInstance.displayImage(list.get(position).getCover(), classRoomHolder.iv_pic, options);
			classRoomHolder.tv_title.setText(list.get(position).getTitle());
			classRoomHolder.tv_date
					.setText(Utils.changTime(Long.valueOf(list.get(position).getCreate_time())));
			break;
		case TYPE_PLAYGROUND:
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_mother)
					.showImageForEmptyUri(R.drawable.default_mother)
					.showImageOnFail(R.drawable.default_mother).cacheInMemory(true).build();
			imageInstance.displayImage(list.get(position).getAvatar(), playGroundHolder.iv_avatar,
					options);
			playGroundHolder.tv_content.setText(list.get(position).getContent());
			playGroundHolder.tv_name.setText(list.get(position).getNickname());
			playGroundHolder.tv_date
					.setText(Utils.changTime(Long.valueOf(list.get(position).getCreate_time())));
			break;
		}

		// A new listener replaces the old one on each bind, so a recycled row navigates for its
		// current position. Only type 1 opens the classroom screen, so a type 4 item shown in the
		// classroom layout opens the web page.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int type = list.get(position).getType();
				if (type == 1) {
					Intent intent = new Intent(context, ClassRoomActivity.class);
					intent.putExtra("id", list.get(position).getId());
					context.startActivity(intent);
				} else {

					Intent intent = new Intent(context, GroundWebActivity.class);
					intent.putExtra("target_url", list.get(position).getHtml5_url());
					context.startActivity(intent);
				}

			}
		});

		return convertView;
	}

	class ViewHolderCR {
		public ImageView iv_pic;
		public TextView tv_date;
		public TextView tv_title;
	}

	class ViewHolderPG {
		public CircularImage iv_avatar;
		public TextView tv_name;
		public TextView tv_date;
		public TextView tv_content;
	}

}
