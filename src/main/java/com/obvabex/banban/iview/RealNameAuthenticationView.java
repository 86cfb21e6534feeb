package com.obvabex.banban.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.bean.UploadIdCard;

/**
 * View of RealNameAuthenticationActivity; RealNameAuthenticationPresenter calls it.
 */
public interface RealNameAuthenticationView extends BaseView {

    void showIdCardResult(UploadIdCard idCard);
}
