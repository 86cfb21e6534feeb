/*
 * Shows the user's conversation list, with a header for system messages, call records and missed
 * calls, plus a banner asking the user to turn notifications on. ChatUserPresenter owns the list
 * of chat users; the adapter reads from it, and the presenter reports back through showEmpty,
 * onItemRemoved, onItemClick and requestDataFinish. Pull-to-refresh and an EventBus Integer event
 * ask the presenter to reload, and swiping a row offers a delete that the presenter carries out by
 * adapter position.
 */
package com.obvabex.banban.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.fragment.BaseFragment2;
import com.app.presenter.Presenter;
import com.app.model.dao.bean.MChatUser;
import com.app.util.Logger;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.obvabex.banban.R;
import com.obvabex.banban.activity.CallRecordActivity;
import com.obvabex.banban.activity.MissedCallActivity;
import com.obvabex.banban.activity.P2PChatActivity;
import com.obvabex.banban.adapter.ChatListAdapter;
import com.obvabex.banban.view.ChatListView;
import com.obvabex.banban.presenter.ChatUserPresenter;
import com.obvabex.banban.uils.UiUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChatListFragment extends BaseFragment2 implements ChatListView {

	private ChatUserPresenter presenter;

	private SwipeMenuRecyclerView chatList;
	private ChatListAdapter chatAdapter;
	private PullRefreshLayout refreshLayout;

	private TextView unreadCountView;
	private TextView tvGoOpen, tvNoticeTip;
	private NotificationManager notificationManager;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_chat_list, null);
		setRootView(rootView);
		EventBus.getDefault().register(this);
		notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		tvGoOpen = (TextView) findView(R.id.tv_go_open);
		tvGoOpen.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvGoOpen.getPaint().setAntiAlias(true);
		tvNoticeTip = (TextView) findView(R.id.tv_notice_tip);
		// Users with sex value 0 get a different notice tip text.
		if (presenter.getUser().getSex() == 0) {
			tvNoticeTip.setText(R.string.girl_open_system_notice_tip);
		}
		refreshLayout = (PullRefreshLayout) findView(R.id.prl);
		refreshLayout.setLoadMoreEnable(false);
		chatList = rootView.findViewById(R.id.recyclerview);
		chatList.setLayoutManager(new LinearLayoutManager(getActivity()));
		chatList.setHasFixedSize(true);
		View header = LayoutInflater.from(getContext()).inflate(R.layout.fragment_chat_list_header, chatList, false);
		header.findViewById(R.id.rl_system_message).setOnClickListener(itemClickListener);
		header.findViewById(R.id.rl_call_record).setOnClickListener(itemClickListener);
		header.findViewById(R.id.rl_missed_call).setOnClickListener(itemClickListener);
		// Header rows are hidden by rule: sex value 1 hides the missed-call row and its divider,
		// and an auth version hides the call-record row, the divider and the missed-call row.
		if (presenter.getUser().getSex() == 1) {
			header.findViewById(R.id.rl_missed_call).setVisibility(View.GONE);
			header.findViewById(R.id.view_line).setVisibility(View.GONE);
		}
		if (presenter.isAuthVersion()) {
			header.findViewById(R.id.rl_call_record).setVisibility(View.GONE);
			header.findViewById(R.id.view_line).setVisibility(View.GONE);
			header.findViewById(R.id.rl_missed_call).setVisibility(View.GONE);
		}
		unreadCountView = header.findViewById(R.id.tv_unread_count);
		chatList.addHeaderView(header);
		chatList.setSwipeMenuCreator(swipeMenuCreator);
		chatList.setSwipeMenuItemClickListener(swipeItemClickListener);
		chatAdapter = new ChatListAdapter(getContext(), presenter);
		chatList.setAdapter(chatAdapter);
		// Both state refreshes run last because they need unreadCountView, the adapter and the
		// presenter's data in place.
		refreshEmptyAndUnread();
		refreshNotificationState();
		return rootView;
	}

	@Override
	protected void initListeners() {
		refreshLayout.setOnRefreshListener(refreshListener);
		tvGoOpen.setOnClickListener(itemClickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshNotificationState();
	}

	/**
	 * 刷新通知设置状态
	 */
	public void refreshNotificationState() {
		Logger.debug("jdoe", "");
		// Shows the banner when notifications are off for the app or, on Android 8.0 and later,
		// when channel "channelId1" has importance NONE; otherwise the divider shows instead.
		// onResume runs this again, so the banner updates after the user returns from settings.
		boolean isOpened = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
		boolean channelOpened = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8.0以上
			channelOpened = notificationManager.getNotificationChannel("channelId1").getImportance() != NotificationManager.IMPORTANCE_NONE;
		}
		if (!isOpened || !channelOpened) {
			findView(R.id.ll_open_notice).setVisibility(View.VISIBLE);
			findView(R.id.view_line).setVisibility(View.GONE);
		} else {
			findView(R.id.ll_open_notice).setVisibility(View.GONE);
			findView(R.id.view_line).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Refreshing reloads through the presenter; load-more is switched off in onCreateView, so
	 * onLoading is left empty.
	 */
	private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			presenter.reload();
		}

		@Override
		public void onLoading() {//不支持加载更多
		}
	};

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.rl_call_record: {//通话记录
					goTo(CallRecordActivity.class);
				}
				break;
				case R.id.rl_missed_call: {//未接通话
					goTo(MissedCallActivity.class);
				}
				break;
				case R.id.rl_system_message: {
					// Opens the chat screen with "1" as the chat target.
					goTo(P2PChatActivity.class, "1");
				}
				break;
				case R.id.tv_go_open:// 前往开启通知
					// Opens the app's settings page so the user can turn notifications on;
					// onResume then rechecks the state.
					UiUtils.openAppSettings(getContext());
					break;
			}
		}
	};

	/**
	 * Adds one full-height delete item, dp_70 wide, to the right side of every row; this item's
	 * menu position 0 is what swipeItemClickListener checks.
	 */
	private com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator swipeMenuCreator = (leftMenu, rightMenu, position) -> {// 设置菜单
		int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
		rightMenu.addMenuItem(new SwipeMenuItem(getActivity()).setBackground(R.color.mainColor).setText(R.string.delete).setTextColor(getResources().getColor(R.color.white_normal)).setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
	};

	private com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener swipeItemClickListener = new com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener() {
		@Override
		public void onItemClick(com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge menuBridge) {
			// Closes the menu before deleting; the adapter position, not the menu position, picks
			// the chat user to remove.
			menuBridge.closeMenu();
			int menuPosition = menuBridge.getPosition();
			if (menuPosition == 0) {// 删除。
				presenter.removeChatUser(menuBridge.getAdapterPosition());
			}
		}
	};

	@Override
	public void showEmpty(boolean isEmpty) {
		refreshEmptyAndUnread();
		chatAdapter.notifyDataSetChanged();
	}

	private void refreshEmptyAndUnread() {
		// A null list counts as not empty, so the empty view only shows for a loaded list with no
		// entries.
		if (presenter.getChatUsers() != null && presenter.getChatUsers().isEmpty()) {
			findView(R.id.ll_empty).setVisibility(View.VISIBLE);
		} else {
			findView(R.id.ll_empty).setVisibility(View.INVISIBLE);
		}
		// The badge shows only for an existing system chat user with a positive count; for
		// example, count 3 shows "3", while a count of 0 or no system user hides it.
		MChatUser systemChatUser = presenter.getSystemChatUser();
		if (systemChatUser == null) {
			unreadCountView.setVisibility(View.INVISIBLE);
		} else {
			unreadCountView.setVisibility(View.VISIBLE);
			if (systemChatUser.getCount() > 0) {
				unreadCountView.setText("" + systemChatUser.getCount());
			} else {
				unreadCountView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onItemClick(int position) {
		goTo(P2PChatActivity.class, presenter.getChatUser(position).getUserId());
	}

	@Override
	public void onItemRemoved(int position, boolean isEmpty) {
		refreshEmptyAndUnread();
		chatAdapter.notifyItemRemoved(position);
		// Rows from position to the end shift up and are rebound; for example, removing position 2
		// when 5 users remain rebinds 3 rows.
		chatAdapter.notifyItemRangeChanged(position, presenter.getChatUsers().size() - position);
	}

	@Subscribe
	public void onEventMainThread(Integer state) {
		// Only the value 24 is handled, by asking the presenter to schedule a refresh; other
		// Integer events are ignored.
		if (state.intValue() == 24) {
			presenter.scheduleRefresh();
		}
	}

	@Override
	public void requestDataFinish() {
		super.requestDataFinish();
		// Ends both the refresh and the load-more spinners once the presenter finishes a request.
		refreshLayout.refreshComplete();
		refreshLayout.loadMoreComplete();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the register in onCreateView, so events stop once the views are gone.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected Presenter createPresenter() {
		if (presenter == null) {
			presenter = new ChatUserPresenter(this);
		}
		return presenter;
	}

}
