package com.obvabex.banban.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.bean.User;

/**
 * View of UserDataFragment; UserDataPresenter calls it.
 */
public interface UserDataView extends BaseView {

    void onContactResult(User user);
}
