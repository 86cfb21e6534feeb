/*
 * Shows a Banner list, reports data changes with an empty flag, and passes per-position item, chat
 * and voice clicks.
 */
package com.obvabex.banban.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.bean.Banner;

import java.util.List;

/**
 * View of NewestFragment; NewestPresenter calls it.
 */
public interface NewestView extends BaseView {

    void showBanners(List<Banner> bannerList);

    void onDataChanged(boolean isEmpty);

    void onItemClick(int position);

    void onChatItemClick(int position);

    void onVoiceClick(int position);
}
