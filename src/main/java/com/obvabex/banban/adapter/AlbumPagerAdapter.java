/*
 * Pages through albums in a ViewPager, one full-size ImageView per album, created in
 * instantiateItem and removed in destroyItem. The ImageView itself is the key object handed back
 * to the pager, which is why isViewFromObject compares by identity. A page shows the album image
 * when its URL is non-empty and a fixed background resource otherwise. Tapping a page reports its
 * position to the optional listener.
 */
package com.obvabex.banban.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.presenter.CountdownTimer;
import com.app.model.protocol.bean.Album;
import com.obvabex.banban.R;

import java.util.List;

public class AlbumPagerAdapter extends PagerAdapter{


    private Context context;
    private List<Album> albums;
    private CountdownTimer imageLoader;
    private OnPageClickListener listener;


    public AlbumPagerAdapter(Context context, List<Album> albums) {
        this.context = context;
        this.albums = albums;
        imageLoader = new CountdownTimer(-1);
    }


    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the very view it adds to the container.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Mirrors the addView in instantiateItem; without it, pages the pager discards would stay
        // in the container.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String image_url = albums.get(position).getImage_url();
        // A null or empty URL skips the loader and sets the background resource directly.
        if(!TextUtils.isEmpty(image_url)) {
            imageLoader.displayImage(image_url, imageView, R.mipmap.bg_user_detail);
        }else{
            imageView.setImageResource(R.mipmap.bg_user_detail);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onPageClick(position);
                }
            }
        });

        // The view is added before it is returned, because the pager matches the page through the
        // returned object.
        container.addView(imageView);
        return imageView;
    }


    public void setOnPageClickListener(OnPageClickListener listener) {
        this.listener = listener;
    }

    public interface OnPageClickListener{
        void onPageClick(int position);
    }

}
