package com.app.ui;

import com.app.iview.BaseView;

/**
 * activity的view接口(CoreActivity实现)
 */
public interface ActivityView extends BaseView {
}
