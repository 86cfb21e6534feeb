/*
 * Hosts the main tabbed screen: five tab labels swap fragments in one container, an invitation
 * panel handles incoming voice requests, and EventBus integer events and a registered broadcast
 * receiver bring in outside signals. Tab clicks go through onTabClickListener to
 * updateTabSelection and then showFragment. selectedTabId remembers the current tab, so repeat
 * clicks and the grab chat popup can be skipped. MainPresenter does the data and network work and
 * calls back through the MainView methods such as showInvitation, acceptInvitation and
 * updateUnreadCount. Accepting is split in two steps: the click asks for the record-audio
 * permission, and onPermissionsGranted sends the reply.
 */
package com.obvabex.banban.activity;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.activity.SimpleCoreActivity;
import com.app.controller.MainController;
import com.app.presenter.CountdownTimer;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.service.YYServiceMain;
import com.app.util.Logger;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.MainView;
import com.obvabex.banban.dialog.GrabChatPopupwindow;
import com.obvabex.banban.fragment.FlashTalkFragment;
import com.obvabex.banban.fragment.GrabChatFragment;
import com.obvabex.banban.fragment.HomeFragment;
import com.obvabex.banban.fragment.MailboxFragment;
import com.obvabex.banban.fragment.PersonFragment;
import com.obvabex.banban.presenter.MainPresenter;
import com.obvabex.banban.receiver.NotificationReceiver;
import com.obvabex.banban.uils.UiUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends SimpleCoreActivity implements MainView {
    private MainPresenter presenter;
    /**
     * Used only through displayImage in showCaller; it is created together with presenter in
     * getPresenter.
     */
    private CountdownTimer imageLoader;
    private NotificationReceiver notificationReceiver;

    // 主页 邮箱 我的 抢聊
    private TextView homeTab, mailboxTab, personTab, flashTalkTab, grabChatTab;
    private TextView unreadCountView;

    /**
     * Each tab fragment is created on first use and kept after that; null means it has not been
     * added in this instance, which hideAllFragments and showFragment both check.
     */
    private HomeFragment homeFragment;
    private FlashTalkFragment flashTalkFragment;
    private GrabChatFragment grabChatFragment;
    private MailboxFragment mailboxFragment;
    private PersonFragment personFragment;

    private TextView nicknameView, contentView, levelView;
    private ImageView avatarView;
    private RelativeLayout invitationLayout, grabChatLayout;

    private GrabChatPopupwindow grabChatPopup;

    /**
     * Marks the invitation accept request so onPermissionsGranted can tell it apart;
     * requestRecordPermission uses PERMS_REQUEST_CODE instead, so a grant for that code sends no
     * reply.
     */
    protected final int recordAudioRequestCode = 2001;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        // The layout is set before the base call and before every findViewById below, and
        // presenter must already exist because getSex is read further down.
        super.onCreateContent(savedInstanceState);
        //注册EventBus
        EventBus.getDefault().register(this);

        // 主页 邮箱 我的 抢聊
        homeTab = (TextView) findViewById(R.id.tv_home);
        // Home is selected and added here directly, to match the initial selectedTabId.
        // showFragment then only has to add the other fragments on first use. Tab fragments that a
        // recreated screen gets back from its saved state are not held in the fields below, so
        // they are removed in the same transaction.
        homeTab.setSelected(true);
        homeFragment = new HomeFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.main_container) {
                transaction.remove(fragment);
            }
        }
        transaction.add(R.id.main_container, homeFragment).commit();

        flashTalkTab = (TextView) findViewById(R.id.tv_flash_talk);
        grabChatTab = (TextView) findViewById(R.id.tv_grab_chat);
        grabChatLayout = (RelativeLayout) findViewById(R.id.rl_grab_chat);
        mailboxTab = (TextView) findViewById(R.id.tv_mailbox);
        personTab = (TextView) findViewById(R.id.tv_person);
        // Sex 0 shows the grab chat entry and hides flash talk, and any other value does the
        // reverse, so exactly one of the two is visible.
        if (presenter.getUser().getSex() == 0) {
            flashTalkTab.setVisibility(View.GONE);
            grabChatLayout.setVisibility(View.VISIBLE);
        } else {
            flashTalkTab.setVisibility(View.VISIBLE);
            grabChatLayout.setVisibility(View.GONE);
        }
        unreadCountView = (TextView) findViewById(R.id.tv_un_read);

        // 接受邀请布局
        invitationLayout = (RelativeLayout) findViewById(R.id.rl_invitation_male_voice);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        contentView = (TextView) findViewById(R.id.tv_content);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        levelView = (TextView) findViewById(R.id.tv_level);

        //接受消息广播
        notificationReceiver = new NotificationReceiver();
        // The receiver gets only broadcasts whose action is the package name followed by
        // .action.notification; it is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.notification");
        registerReceiver(notificationReceiver, intentFilter);

        // Start-up order: bind the cid, start the background service, set status 1, open the web
        // socket, then check the version; status 0 is sent on exit and on event 9.
        presenter.bindCid();

        presenter.getAppController().startBackgroundService(false);

        presenter.updateStatus("1");

        presenter.connectWebSocket();
        presenter.checkVersion();

        // Draws the badge once from the presenter's current count; later changes arrive through
        // the MainView callback.
        updateUnreadCount();
    }

    @Override
    protected void addViewAction() {
        homeTab.setOnClickListener(onTabClickListener);
        mailboxTab.setOnClickListener(onTabClickListener);
        personTab.setOnClickListener(onTabClickListener);
        flashTalkTab.setOnClickListener(onTabClickListener);
        grabChatTab.setOnClickListener(onTabClickListener);
        findViewById(R.id.tv_refuse).setOnClickListener(onInviteClickListener);
        findViewById(R.id.tv_accept).setOnClickListener(onInviteClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, the first one included, and the string from getParamStrDelete is
        // passed to openAppUrl without any check, whether it is empty or not.
        String url = getParamStrDelete();
        presenter.openAppUrl(url);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == recordAudioRequestCode) {//录音权限
            // The reply uses the presenter's current dialog id, so that dialog must still be set
            // when the permission result arrives, which may be after a system prompt.
            presenter.replyDialog(presenter.getCurrentDialog().getId(), "accept");
        }
    }

    /**
     * Time of the last back press in milliseconds; starting at 0 means the first press always
     * shows the toast.
     */
    private long lastBackPressTime = 0;
    /**
     * Starts as home to match the tab selected in onCreateContent; the tab listener compares each
     * click against it.
     */
    private int selectedTabId = R.id.tv_home;

    /**
     * Hides every fragment already added, then adds the chosen one on first use or shows it again,
     * all in one transaction, so only the target ends up visible. Mailbox and person reload their
     * data only when they are shown again, not when they are first added.
     */
    private void showFragment(int selectedViewId) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        hideAllFragments(fragmentTransaction);
        if (selectedViewId == R.id.tv_home) {
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
                fragmentTransaction.add(R.id.main_container, homeFragment);
            } else {
                fragmentTransaction.show(homeFragment);
            }
        } else if (selectedViewId == R.id.tv_flash_talk) {
            if (flashTalkFragment == null) {
                flashTalkFragment = new FlashTalkFragment();
                fragmentTransaction.add(R.id.main_container, flashTalkFragment);
            } else {
                fragmentTransaction.show(flashTalkFragment);
            }
        } else if (selectedViewId == R.id.tv_grab_chat) {
            if (grabChatFragment == null) {
                grabChatFragment = new GrabChatFragment();
                fragmentTransaction.add(R.id.main_container, grabChatFragment);
            } else {
                fragmentTransaction.show(grabChatFragment);
            }
            // Dismisses the popup when grab chat opens. The call is not skipped because
            // selectedTabId still holds the old tab here: the listener updates it only after
            // showFragment returns.
            showGrabChat(false);
        } else if (selectedViewId == R.id.tv_mailbox) {
            if (mailboxFragment == null) {
                mailboxFragment = new MailboxFragment();
                fragmentTransaction.add(R.id.main_container, mailboxFragment);
            } else {
                mailboxFragment.refreshInbox();
                fragmentTransaction.show(mailboxFragment);
            }
        } else if (selectedViewId == R.id.tv_person) {
            if (personFragment == null) {
                personFragment = new PersonFragment();
                fragmentTransaction.add(R.id.main_container, personFragment);
            } else {
                personFragment.refreshData();
                fragmentTransaction.show(personFragment);
            }
        }
        // commitAllowingStateLoss lets the switch go through even after the state has been saved,
        // so the switch may not be restored if the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Does nothing while grab chat is the current tab. With true it creates the popup once, skips
     * if the popup is already showing, and places it above the grab chat entry; with false it
     * dismisses a popup that is showing.
     */
    @Override
    public void showGrabChat(boolean show) {
        if (selectedTabId == R.id.tv_grab_chat) {
            return;
        }
        Logger.debug("devtag", "showGrabChat isShow:" + show);
        if (show) {
            if (grabChatPopup == null) {
                grabChatPopup = new GrabChatPopupwindow(this);
            }

            if (grabChatPopup.isShowing()) {
                return;
            }

            int location[] = new int[2];
            grabChatLayout.getLocationOnScreen(location); //获取在屏幕上的绝对坐标
            Logger.debug("devtag", "x:" + location[0] + " y:" + location[1] + " 控件高度:" + grabChatLayout.getHeight());
            // The popup's top is set two layout heights above the entry's top: with the top at y
            // 1800 and a height of 120, it opens at x 0, y 1560.
            grabChatPopup.showAtLocation(grabChatLayout, Gravity.NO_GRAVITY, 0, location[1] - grabChatLayout.getHeight() * 2);
        } else {
            if (grabChatPopup != null && grabChatPopup.isShowing()) {
                grabChatPopup.dismiss();
            }
        }
    }

    /**
     * Clears all five tabs, then selects the one matching the id; an unknown id leaves no tab
     * selected.
     */
    private void updateTabSelection(int selectedViewId) {
        homeTab.setSelected(false);
        mailboxTab.setSelected(false);
        personTab.setSelected(false);
        flashTalkTab.setSelected(false);
        grabChatTab.setSelected(false);
        switch (selectedViewId) {
            case R.id.tv_home:
                homeTab.setSelected(true);
                break;
            case R.id.tv_mailbox:
                mailboxTab.setSelected(true);
                break;
            case R.id.tv_person:
                personTab.setSelected(true);
                break;
            case R.id.tv_flash_talk:
                flashTalkTab.setSelected(true);
                break;
            case R.id.tv_grab_chat:
                grabChatTab.setSelected(true);
                break;
            default:
                break;
        }
    }

    private void hideAllFragments(FragmentTransaction fragmentTransaction) {
        if (homeFragment != null) {
            fragmentTransaction.hide(homeFragment);
        }
        if (mailboxFragment != null) {
            fragmentTransaction.hide(mailboxFragment);
        }
        if (personFragment != null) {
            fragmentTransaction.hide(personFragment);
        }
        if (flashTalkFragment != null) {
            fragmentTransaction.hide(flashTalkFragment);
        }
        if (grabChatFragment != null) {
            fragmentTransaction.hide(grabChatFragment);
        }
    }

    /**
     * A click on the current tab is ignored. Otherwise the tab visuals and fragments change first
     * and selectedTabId is set last; clickGrabChat also reaches this listener through
     * performClick.
     */
    private View.OnClickListener onTabClickListener = (View v) -> {
        if (v.getId() == selectedTabId) {
            return;
        }
        updateTabSelection(v.getId());
        showFragment(v.getId());
        selectedTabId = v.getId();
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two back presses within 3000 ms exit: a press at t=0 shows the toast and a press at
            // t=2500 exits, but a press at t=4000 shows the toast again and restarts the window.
            if (System.currentTimeMillis() - lastBackPressTime > 3000) {
                showToast(R.string.press_again_exit);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // On exit the status is set to 0, the app controller exits, this activity
                // finishes, and System.exit ends the process.
                presenter.updateStatus("0");
                presenter.getAppController().exit();
                finish();
                System.exit(0);// 退出程序
            }
        }
        return false;
    }

    /**
     * Dispatches on the integer value: 3 clears the task and opens the login screen, 7 handles the
     * return to the foreground, 10 asks for a refresh, and 9 sets status 0. Event 4 and any other
     * value do nothing.
     */
    @Subscribe
    public void onEventMainThread(Integer id) {
        if (id == 4) {
            // 事件 4 不处理
        } else if (id == 3) {
            goTo(LoginActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            finish();
        } else if (id == 7) {
            // 程序回到前台
            Logger.debug("devtag", "软件在前台");
            presenter.updateStatus("1");
            presenter.checkSocketState();
            //清除推送栏所有消息
            YYServiceMain.instance().removeAllNotify();
            // A pending URL stored in MainController is opened once, then reset to an empty string
            // so it is not opened again.
            if (!TextUtils.isEmpty(MainController.getInstance().getPendingUrl())) {//有未处理的链接
                presenter.openAppUrl(MainController.getInstance().getPendingUrl());
                MainController.getInstance().setPendingUrl("");
            }
        } else if (id == 10) {
            presenter.requestRefresh();
        } else if (id == 9) {
            presenter.updateStatus("0");
        }
    }

    @Override
    public void updateUnreadCount() {
        // Caps the badge text: 5 shows "5", 150 shows "99+", and 0 or less hides the badge.
        int unread = presenter.getUnreadCount();
        if (unread > 0) {
            unreadCountView.setVisibility(View.VISIBLE);
            if (unread > 99) {
                unreadCountView.setText("99+");
            } else {
                unreadCountView.setText(unread + "");
            }
        } else {
            unreadCountView.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener onInviteClickListener = (View v) -> {
        switch (v.getId()) {
            case R.id.tv_accept:
                // A fast double click requests no permission. The accept reply
                // itself is sent from onPermissionsGranted.
                if (!DoubleUtils.isFastDoubleClick()) {
                    requestPermissions(recordAudioRequestCode, new String[]{Manifest.permission.RECORD_AUDIO}, R.string.rationale_audio);
                }
                break;
            case R.id.tv_refuse:
                // Reject is sent at once, because it needs no permission.
                presenter.replyDialog(presenter.getCurrentDialog().getId(), "reject");
                break;
        }
    };

    // 有邀请
    @Override
    public void showInvitation(VoiceDialog dialog) {
        invitationLayout.setVisibility(View.VISIBLE);
        showCaller(dialog);
    }

    // 隐藏邀请框
    @Override
    public void dismissCallDialog() {
        invitationLayout.setVisibility(View.GONE);
    }

    // 接受邀请
    @Override
    public void acceptInvitation(VoiceDialog dialog) {
        // Hides the panel, then marks the presenter's current dialog as accepted and sets its
        // receiver to its own sender. It copies the channel number and token from the given dialog
        // and opens the voice screen with the current dialog.
        invitationLayout.setVisibility(View.GONE);

        presenter.getCurrentDialog().setAction("accept");
        presenter.getCurrentDialog().setReceiver(presenter.getCurrentDialog().getSender());
        presenter.getCurrentDialog().setChannel_no(dialog.getChannel_no());
        presenter.getCurrentDialog().setToken(dialog.getToken());
        MainController.getInstance().openVoiceDialog(presenter.getCurrentDialog());
    }

    @Override
    public void clickGrabChat() {
        // Simulates a tab click, so the normal listener switches tabs and updates selectedTabId.
        grabChatTab.performClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregistering is swallowed, so the EventBus unregister below
            // still runs.
            unregisterReceiver(notificationReceiver);
        } catch (Exception e) {
        }
        EventBus.getDefault().unregister(this);
    }

    public boolean requestRecordPermission() {
        return requestPermissions(PERMS_REQUEST_CODE,
                new String[]{Manifest.permission.RECORD_AUDIO},
                R.string.rationale_audio);
    }

    public void showCaller(VoiceDialog dialog) {
        // A dialog without a sender leaves the panel showing the previous caller's details.
        // levelView is selected for any sex other than 1, and the default avatar depends on sex.
        if (dialog.getSender() != null) {
            User user = dialog.getSender();
            imageLoader.displayImage(user.getAvatar_url(), avatarView, UiUtils.getDefaultAvatar(user.getSex()));
            nicknameView.setText(user.getNickname());
            levelView.setSelected(user.getSex() != 1);
            levelView.setText(user.getLevel() + "");
            UiUtils.setLevelBackground(levelView, user.getLevel());
        }
    }

    @Override
    protected Presenter getPresenter() {
        // Creates presenter and imageLoader once; onCreateContent and showCaller use both fields,
        // so this must run before them.
        if (presenter == null) {
            presenter = new MainPresenter(this);
        }
        if (imageLoader == null) {
            imageLoader = new CountdownTimer(-1);
        }
        return presenter;
    }
}
