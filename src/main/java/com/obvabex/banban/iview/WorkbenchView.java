/*
 * Callbacks that offer voice and chat price choices as string lists, reset the screen, and bind
 * the loaded Property to it.
 */
package com.obvabex.banban.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.bean.Property;

import java.util.List;

/**
 * View of WorkbenchActivity; WorkbenchPresenter calls it.
 */
public interface WorkbenchView extends BaseView {

    void showVoicePriceDialog(List<String> data);

    void showChatPriceDialog(List<String> data);

    void onReset();

    void bindProperty(Property property);
}
