package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of PrivacySettingActivity; PrivacySettingsPresenter calls it.
 */
public interface PrivacySettingView extends BaseView {
}
