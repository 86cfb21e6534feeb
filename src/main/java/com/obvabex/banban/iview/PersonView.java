package com.obvabex.banban.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.bean.User;

/**
 * View of PersonFragment; UserDetailPresenter calls it.
 */
public interface PersonView extends BaseView {

    void refreshView();

    void showUserInfo(User detail);
}
