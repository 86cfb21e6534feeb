// Stand-in for the ChatInput library's GridPagerAdapter (library not served by any registry): one page per grid.
package com.ansen.chatinput.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class GridPagerAdapter extends PagerAdapter {

    private final GridView[] gridViews;

    public GridPagerAdapter(GridView[] gridViews) {
        this.gridViews = gridViews;
    }

    @Override
    public int getCount() {
        return gridViews.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(gridViews[position]);
        return gridViews[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Redraws every page's grid.
     */
    public void refresh() {
        for (GridView gridView : gridViews) {
            if (gridView.getAdapter() instanceof BaseAdapter) {
                ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
            }
        }
    }
}
