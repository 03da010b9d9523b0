/*
 * Callback receiving the position of a clicked cover flow item.
 */
package com.ixtenia.android.home.fancycoverflow;

public interface FancyItemClickListener {
    void onClick(int position);
}
