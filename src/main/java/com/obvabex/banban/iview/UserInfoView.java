package com.obvabex.banban.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.bean.User;

/**
 * View of IncomeWithdrawalActivity; UserInfoPresenter calls it.
 */
public interface UserInfoView extends BaseView {

    void showUser(User user);
}
