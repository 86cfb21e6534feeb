package com.obvabex.banban.adapter;

import android.content.Context;
import android.widget.TextView;

import com.app.model.protocol.bean.Album;
import com.app.model.protocol.bean.Dynamic;
import com.obvabex.banban.presenter.UserDynamicPresenter;

import java.util.List;

/**
 * Another user's posts from UserDynamicPresenter: DynamicAdapter's rows without the delete button.
 * Image taps preview the post's images and the cover plays the video.
 */
public class UserDynamicAdapter extends DynamicAdapter {

    private UserDynamicPresenter presenter;

    public UserDynamicAdapter(Context context, UserDynamicPresenter presenter) {
        super(context);
        this.presenter = presenter;
    }

    @Override
    protected Dynamic getDynamic(int position) {
        return presenter.getItem(position);
    }

    @Override
    protected void previewImages(List<Album> albums, int index) {
        presenter.previewAlbums(albums, index);
    }

    @Override
    protected void playVideo(int position) {
        presenter.onItemClick(position);
    }

    @Override
    protected void bindDelete(TextView deleteText, int position) {
    }

    @Override
    public int getItemCount() {
        return presenter.getDynamics().size();
    }
}
