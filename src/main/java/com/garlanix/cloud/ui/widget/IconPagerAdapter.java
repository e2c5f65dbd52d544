/*
 * A pager contract giving a page count and an icon resource for each index.
 */
package com.garlanix.cloud.ui.widget;

public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
