/*
 * Shows an address picker over Province entries and an age picker over string options, and has a
 * callback to go to main.
 */
package com.obvabex.banban.iview;

import cn.qqtheme.framework.entity.Province;
import com.app.iview.BaseView;

import java.util.List;

/**
 * View of PerfectInformationActivity; UserInfoEditPresenter calls it.
 */
public interface PerfectInformationView extends BaseView {

    void goToMain();

    void showAddressPicker(List<Province> provinces);

    void showAgePicker(List<String> options);
}
