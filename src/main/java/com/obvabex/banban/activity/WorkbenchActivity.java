/*
 * Settings screen where the user sets the per-minute voice price and the chat price, toggles
 * VIP-only messages and online notifications, and opens the chat assistant page. Prices are first
 * shown from the presenter's User. onResume then reloads, and bindProperty applies the loaded
 * Property, sets the switches and hides rows whose flag is -1. A price change goes through
 * requestPriceOptions, then a picker dialog built from option strings, then a listener that
 * updates the label and the local User before calling the presenter's update method. Switch
 * changes go straight to the presenter.
 */
package com.obvabex.banban.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.Property;
import com.app.model.protocol.bean.User;
import com.kyleduo.switchbutton.SwitchButton;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.WorkbenchView;
import com.obvabex.banban.model.ActionItem;
import com.obvabex.banban.dialog.CategoryDialog;
import com.obvabex.banban.presenter.WorkbenchPresenter;

import java.util.ArrayList;
import java.util.List;

public class WorkbenchActivity extends SimpleCoreActivity implements WorkbenchView {

    private WorkbenchPresenter presenter;
    private TextView voicePriceView;
    private TextView chatPriceView;
    private TextView chatAssistantView;
    private SwitchButton receiveVipMessageSwitch;
    private SwitchButton onlineNotifySwitch;
    /**
     * Last bound settings; null until bindProperty runs, and the chat assistant row needs it.
     */
    private Property property;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_workbench);
        super.onCreateContent(savedInstanceState);
        voicePriceView = (TextView) findViewById(R.id.tv_voice_price);
        chatPriceView = (TextView) findViewById(R.id.tv_chat_price);
        receiveVipMessageSwitch = (SwitchButton) findViewById(R.id.sb_receive_vip_messgae);
        onlineNotifySwitch = (SwitchButton) findViewById(R.id.sb_user_online_push);
        chatAssistantView = (TextView) findViewById(R.id.tv_chat_assistant);

        // Shows the prices held by the presenter's user right away, and bindProperty replaces them
        // once loaded data arrives. The presenter must already exist via getPresenter.
        User user = presenter.getUser();
        voicePriceView.setText(getString(R.string.diamonds_minute,
                user.getDialog_price_diamond_per_minute()));
        chatPriceView.setText(getString(R.string.chat_diamonds_strip,
                user.getChat_price_diamond()));
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.workbench);
        findViewById(R.id.rl_voice_price).setOnClickListener(clickListener);
        findViewById(R.id.rl_chat_price).setOnClickListener(clickListener);
        findViewById(R.id.rl_chat_assistant).setOnClickListener(clickListener);
        receiveVipMessageSwitch.setOnCheckedChangeListener(checkedListener);
        onlineNotifySwitch.setOnCheckedChangeListener(checkedListener);
    }

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // bindProperty sets the switches with setCheckedNoEvent, so this listener runs only on
            // user toggles and never echoes loaded values back to the presenter.
            if (buttonView.getId() == R.id.sb_receive_vip_messgae) {
                presenter.setOnlyVipChat(isChecked);
            } else if (buttonView.getId() == R.id.sb_user_online_push) {// 用户上线推送
                presenter.setReceiveOnlineNotify(isChecked);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_top_left:
                    finish();
                    break;
                case R.id.rl_voice_price:
                    // The key names the price field whose options are requested and matches the
                    // User field names.
                    presenter.requestPriceOptions("dialog_price_diamond_per_minute");
                    break;
                case R.id.rl_chat_price:
                    presenter.requestPriceOptions("chat_price_diamond");
                    break;
                case R.id.rl_chat_assistant:
                    // Taps before bindProperty has supplied a Property are ignored.
                    if (property == null) {
                        return;
                    }
                    goTo(ChatAssistantActivity.class, property);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen returns to the foreground, including after coming back from
        // the chat assistant page.
        presenter.loadData();
    }

    @Override
    public void showVoicePriceDialog(List<String> data) {
        // Each option string becomes one ActionItem, and the selection goes to voicePriceListener.
        List<ActionItem> actions = new ArrayList<>();
        for (String item : data) {
            actions.add(new ActionItem(item));
        }
        CategoryDialog dialog = new CategoryDialog(this, actions);
        dialog.setOnCategorySelectListener(voicePriceListener);
        dialog.show();
    }

    @Override
    public void showChatPriceDialog(List<String> data) {
        // Same construction for chat prices, wired to chatPriceListener instead.
        List<ActionItem> actions = new ArrayList<>();
        for (String item : data) {
            actions.add(new ActionItem(item));
        }
        CategoryDialog dialog = new CategoryDialog(this, actions);
        dialog.setOnCategorySelectListener(chatPriceListener);
        dialog.show();
    }

    private CategoryDialog.OnCategorySelectListener voicePriceListener = new CategoryDialog.OnCategorySelectListener() {

        @Override
        public void onCategorySelected(int position, ActionItem actionItem) {
            // The picked option is parsed as an int, so a non-numeric option would throw
            // NumberFormatException. For example, option "30" puts 30 in the label, sets the
            // user's voice price to 30, then passes "30" to the presenter. The label and the local
            // User change before the presenter call.
            voicePriceView.setText(getString(R.string.diamonds_minute, actionItem.getName()));
            presenter.getUser().setDialog_price_diamond_per_minute(Integer.parseInt(actionItem.getName()));
            presenter.updateVoicePrice(actionItem.getName());
        }
    };

    private CategoryDialog.OnCategorySelectListener chatPriceListener = new CategoryDialog.OnCategorySelectListener() {

        @Override
        public void onCategorySelected(int position, ActionItem actionItem) {
            // Same order for the chat price: first the label, then the local User via
            // Integer.parseInt, then updateChatPrice with the raw string.
            chatPriceView.setText(getString(R.string.chat_diamonds_strip, actionItem.getName()));
            presenter.getUser().setChat_price_diamond(Integer.parseInt(actionItem.getName()));
            presenter.updateChatPrice(actionItem.getName());
        }
    };

    @Override
    public void onReset() {
    }

    @Override
    public void bindProperty(Property property) {
        // Stored first so that the chat assistant click can forward it.
        this.property = property;
        voicePriceView.setText(getString(R.string.diamonds_minute, property.getDialog_price_diamond_per_minute()));
        chatPriceView.setText(getString(R.string.chat_diamonds_strip, property.getChat_price_diamond()));
        // A flag of 1 means on and any other value leaves the switch off; NoEvent keeps
        // checkedListener from firing.
        receiveVipMessageSwitch.setCheckedNoEvent(property.getOnly_vip_chat() == 1);
        onlineNotifySwitch.setCheckedNoEvent(property.getReceive_online_notify() == 1);
        // A flag of 1 shows "already opened"; any other value shows "not opened".
        chatAssistantView.setText(property.getChat_assistant() == 1 ? R.string.already_opened : R.string.not_opened);

        // A flag of -1 hides the VIP message row and the fl_splite_one view; nothing here makes
        // them visible again on a later bind.
        if (property.getOnly_vip_chat() == -1) {
            findViewById(R.id.rl_receive_vip_messgae).setVisibility(View.GONE);
            findViewById(R.id.fl_splite_one).setVisibility(View.GONE);
        }
        // A flag of -1 hides the chat assistant row, so its click can no longer be reached.
        if (property.getChat_assistant() == -1) {
            findViewById(R.id.rl_chat_assistant).setVisibility(View.GONE);
        }
    }

    @Override
    protected Presenter getPresenter() {
        if (presenter == null) {
            presenter = new WorkbenchPresenter(this);
        }
        return presenter;
    }
}
