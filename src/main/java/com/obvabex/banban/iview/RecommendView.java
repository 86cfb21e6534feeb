package com.obvabex.banban.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.bean.Banner;

import java.util.List;

/**
 * View of RecommendFragment; RecommendPresenter calls it.
 */
public interface RecommendView extends BaseView {

    void showBanners(List<Banner> bannerList);

    void dataChanged(boolean isRefresh);

    void onItemClick(int position);

    void onChatClick(int position);

    void onRecordClick(int position);
}
