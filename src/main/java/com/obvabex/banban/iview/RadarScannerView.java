package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of RadarScannerActivity; CurrentUserPresenter calls it.
 */
public interface RadarScannerView extends BaseView {
}
