package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of HomeFragment; AuthVersionPresenter calls it.
 */
public interface HomeView extends BaseView {
}
