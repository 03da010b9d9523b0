/*
 * Caches a grid cell's thumbnail and praise-count views for recycling.
 */
package com.ixtenia.android.father;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ImageView growth_photo;
	TextView praise_text;
}
