package com.obvabex.banban.iview;

import com.app.iview.BaseView;

import java.util.List;

/**
 * View of SelectTagActivity; SelectTagPresenter calls it.
 */
public interface SelectTagView extends BaseView {

    void onSaveSuccess();

    void showSelectedTags(List<String> tagList);
}
