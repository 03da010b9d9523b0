/*
 * Adapter for a grid of picked photos followed by one "add picture" cell. getCount reports one
 * more cell than there are bitmaps, and the last cell shows the add icon. Each photo cell gets a
 * delete button. The button recycles that cell's bitmap and removes the same index from this
 * adapter, from PhotoActivity.bitmap and from the photo files in the folder at FileUtils.SDPATH,
 * then redraws the grid.
 */
package com.ixtenia.android.speak.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.ixtenia.android.R;
import com.ixtenia.android.speak.FileUtils;
import com.ixtenia.android.speak.PhotoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Public, and replaced by setData with the caller's list itself, so removals made by the
     * delete button show in that list too.
     */
    public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * Folder whose files are deleted together with their bitmaps.
     */
    private File file;

    public GridAdapter(Context pContext) {
        mContext = pContext;
        file = new File(FileUtils.SDPATH);
    }

    public void setData(List<Bitmap> pBitmaps) {
        if (bitmaps != null) {
            bitmaps = null;
            bitmaps = new ArrayList<Bitmap>();
        }
        bitmaps = pBitmaps;
    }

    @Override
    public int getCount() {
        // The extra cell is the add cell at index bitmaps.size(). getItem must not be asked for
        // that position, which has no bitmap.
        return bitmaps.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return bitmaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Captured so the click listener removes the index this cell showed when it was bound.
        final int sign = position;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.speek_pic_item, null);
            viewHolder.item_grida_bt = (Button) convertView
                    .findViewById(R.id.item_grida_bt);
            viewHolder.item_grida_image = (ImageView) convertView
                    .findViewById(R.id.item_grida_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Reset on every bind because a recycled cell may have been hidden while it served as the
        // add cell at position 9.
        viewHolder.item_grida_image.setVisibility(View.VISIBLE);
        if (position == bitmaps.size()) {
            viewHolder.item_grida_image.setImageBitmap(BitmapFactory
                    .decodeResource(mContext.getResources(),
                            R.drawable.speek_addpic_press));
            viewHolder.item_grida_bt.setVisibility(View.GONE);
            // With nine photos the add cell sits at position 9 and is hidden, so no more photos
            // can be added. Example: 9 bitmaps give a count of 10, and cell 9 shows nothing.
            if (position == 9) {
                viewHolder.item_grida_image.setVisibility(View.GONE);
            }
        } else {
            viewHolder.item_grida_image.setImageBitmap(bitmaps.get(position));
            viewHolder.item_grida_bt.setVisibility(View.VISIBLE);
            viewHolder.item_grida_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bitmap is recycled and then removed from the list, so it is never drawn
                    // again. The same index is removed from PhotoActivity.bitmap, and from the
                    // files sorted by picture number (9.JPEG before 10.JPEG), the order of picking.
                    bitmaps.get(sign).recycle();
                    bitmaps.remove(sign);
                    PhotoActivity.bitmap.remove(sign);
                    File[] fs = FileUtils.listByNumber(file);
                    // Only the file whose index matches the removed position is deleted, which
                    // keeps the files lined up with the bitmaps.
                    for (int i = 0; i < fs.length; i++) {
                        if (sign == i) {
                            fs[i].delete();
                        }
                    }
                    // Redrawing rebinds the cells after the removed one with their new, lower
                    // positions, so their delete buttons target the right index.
                    notifyDataSetChanged();
                }
            });
        }

        return convertView;
    }

    public class ViewHolder {
        Button item_grida_bt;
        ImageView item_grida_image;
    }
}
