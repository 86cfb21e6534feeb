/*
 * Provides an address picker over Province entries, a save-success callback, and a general picker
 * given a string key and string options.
 */
package com.obvabex.banban.iview;

import cn.qqtheme.framework.entity.Province;
import com.app.iview.BaseView;

import java.util.List;

/**
 * View of EditUserInfoActivity; ProfilePresenter calls it.
 */
public interface ProfileView extends BaseView {

    void showAddressPicker(List<Province> list);

    void onSaveSuccess();

    void showPicker(String key, List<String> list);
}
