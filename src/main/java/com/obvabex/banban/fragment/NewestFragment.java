/*
 * Shows the newest users in a pull-to-refresh grid, with an optional banner carousel as its header
 * and all data held by NewestPresenter. onCreateView starts both the banner fetch and the user
 * fetch. The presenter answers through showBanners, onDataChanged and requestDataFinish. Tapping a
 * row opens a user transition list, a detail screen or a chat. A voice tap stores the row
 * position, asks for microphone permission and starts a call once permission is granted.
 */
package com.obvabex.banban.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.fragment.BaseFragment2;
import com.app.model.protocol.bean.Banner;
import com.app.model.protocol.bean.User;
import com.app.presenter.Presenter;
import com.app.util.ApkInstaller;
import com.app.util.Logger;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.DiscoverySliderView;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.obvabex.banban.R;
import com.obvabex.banban.activity.P2PChatActivity;
import com.obvabex.banban.activity.UserDetailActivity;
import com.obvabex.banban.activity.UserTransitionListActivity;
import com.obvabex.banban.adapter.NewestAdapter;
import com.obvabex.banban.iview.NewestView;
import com.obvabex.banban.presenter.NewestPresenter;
import com.obvabex.banban.uils.GridSpacingItemDecoration;

import java.util.List;

public class NewestFragment extends BaseFragment2 implements NewestView {

    private SliderLayout sliderLayout;

    private PullRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private NewestAdapter adapter;

    private NewestPresenter presenter;

    private GridLayoutManager gridLayoutManager;

    private int selectedPosition;

    private View headerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_newest, null);
        setRootView(view);
        refreshLayout = (PullRefreshLayout) findView(R.id.prl);
        recyclerView  = (RecyclerView) view.findViewById(R.id.recyclerview);
        // A span count of 1 makes the grid act as a single column. The span lookup set in
        // initListeners still gives the header the full row if this count changes.
        recyclerView.setLayoutManager(gridLayoutManager = new GridLayoutManager(getActivity(), 1));
        Logger.log("dev", "当前性别:" + presenter.getCurrentUser().getSex());
        // Spacing is added only when the current user's sex is 1, so other users see the list
        // without this decoration. The first argument is 10 dp converted to pixels.
        if (presenter.getCurrentUser().getSex() == 1) {
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(ApkInstaller.dpToPx(10.0F), 0, 1));
        }
        adapter = new NewestAdapter(getActivity(), presenter);
        recyclerView.setAdapter(adapter);

        // Inflated against recyclerView without attaching, so it gets RecyclerView layout params.
        // It is handed to the adapter only once banners arrive.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recommend_header, recyclerView, false);
        sliderLayout = (SliderLayout) headerView.findViewById(R.id.slider);

        presenter.loadBanners();
        presenter.refresh();

        return view;
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshListener(refreshListener);
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
    }

    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // Example: with span count 1, both branches return 1. With a span count of 2, the
            // header would take 2 columns and each user 1.
            if (adapter.isHeaderPosition(position)) {
                return gridLayoutManager.getSpanCount();
            }
            return 1;
        }
    };

    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.refresh();
        }

        @Override
        public void onLoading() {
            presenter.loadMore();
        }
    };

    @Override
    public void showBanners(List<Banner> bannerList) {
        // Cleared first so that repeated banner loads do not stack duplicate slides.
        sliderLayout.removeAllSliders();
        if (bannerList.size() > 0) {
            sliderLayout.setVisibility(View.VISIBLE);
            adapter.setHeaderView(headerView);
            for (int i = 0; i < bannerList.size(); i++) {
                DiscoverySliderView sliderView = new DiscoverySliderView(getActivity());
                sliderView
                        .image(bannerList.get(i).getImage_url())
                        .setScaleType(ImageView.ScaleType.FIT_XY);
                sliderView.setOnSliderClickListener(sliderListener);
                // The position and redirect URL are stored on each slide so that sliderListener
                // can read them back from the clicked view.
                sliderView.setPosition(i);
                sliderView.setRedirectUrl(bannerList.get(i).getRedirect_url());
                sliderLayout.addSlider(sliderView);
            }
        } else {
            // With no banners the header view is not attached here, though a header set by an
            // earlier call stays on the adapter with its slider hidden.
            sliderLayout.setVisibility(View.GONE);
        }
    }

    private BaseSliderView.OnSliderClickListener sliderListener = new BaseSliderView.OnSliderClickListener() {
        @Override
        public void onSliderClick(BaseSliderView baseSliderView) {
            String url = ((DiscoverySliderView) baseSliderView).getRedirectUrl();
            presenter.getAppController().getFunctionRouter().openUrl(url);
            Logger.log("dev", "点击位置:" + ((DiscoverySliderView) baseSliderView).getPosition());
        }
    };

    @Override
    public void onDataChanged(boolean isEmpty) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        refreshLayout.loadMoreComplete();
        refreshLayout.refreshComplete();
    }

    @Override
    public void onItemClick(int position) {
        User bean = presenter.getUser(position);
        // Users with sex 0 open the transition list. First the whole user list is cached under
        // "users" and the tapped index is stored in the shared list param. All other users open
        // their detail screen instead.
        if (bean.getSex() == 0) {
            presenter.getAppController().putCachedData("users", presenter.getUsers());
            presenter.getUserListParam().setSelectIndex(position);
            goTo(UserTransitionListActivity.class, presenter.getUserListParam());
        } else {
            goTo(UserDetailActivity.class, bean.getId());
        }
    }

    @Override
    public void onChatItemClick(int position) {
        goTo(P2PChatActivity.class, presenter.getUser(position).getId());
    }

    @Override
    public void onVoiceClick(int position) {
        // Stored before the permission request because the grant arrives later in
        // onPermissionsGranted, which reads it back. A fast double tap still updates the position
        // but starts no request.
        selectedPosition = position;
        if (!com.luck.picture.lib.tools.DoubleUtils.isFastDoubleClick()) {
            requestRecordPermission();
        }
    }

    public void requestRecordPermission() {
        requestPermissions(200,
                new String[]{Manifest.permission.RECORD_AUDIO},
                R.string.rationale_audio);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // The user is looked up again by position, so it resolves against the presenter's list as
        // it stands at grant time.
        presenter.startVoiceCall(presenter.getUser(selectedPosition).getId());
        Logger.log("dev",  "onPermissionsGranted");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the carousel's automatic cycling when the fragment is destroyed.
        sliderLayout.stopAutoCycle();
    }

    @Override
    protected Presenter createPresenter() {
        if (null == presenter) {
            presenter = new NewestPresenter(this);
        }
        return presenter;
    }

}
