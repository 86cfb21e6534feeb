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
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.Banner;
import com.app.model.protocol.bean.User;
import com.app.util.ApkInstaller;
import com.app.util.Logger;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DiscoverySliderView;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.obvabex.banban.R;
import com.obvabex.banban.activity.P2PChatActivity;
import com.obvabex.banban.activity.UserDetailActivity;
import com.obvabex.banban.activity.UserTransitionListActivity;
import com.obvabex.banban.adapter.RecommendAdapter;
import com.obvabex.banban.iview.RecommendView;
import com.obvabex.banban.presenter.RecommendPresenter;
import com.obvabex.banban.uils.GridSpacingItemDecoration;

import java.util.List;

/**
 * Recommendation grid with an optional banner header. The presenter drives the first load,
 * pull-to-refresh and paging, and calls back through RecommendView.
 */
public class RecommendFragment extends BaseFragment2 implements RecommendView{

    private RecommendPresenter presenter;
    private SliderLayout sliderLayout;

    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecommendAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Set on each record tap so the user can still be found when the asynchronous permission grant
     * arrives later.
     */
    private int selectedPosition;//选中位置
    /**
     * The header position takes the full span count so the banner fills a whole row, and every
     * other item takes one span. With the grid built at one span, both cases return 1.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            if (adapter.isHeaderPosition(position)) {
                return layoutManager.getSpanCount();
            }
            return 1;
        }
    };
    private View headerView;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_recommend, null);
        setRootView(view);
        refreshLayout = (PullRefreshLayout) findView(R.id.prl);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        // Kept in a field because the span lookup and initListeners both read layoutManager.
        recyclerView.setLayoutManager(layoutManager = new GridLayoutManager(getActivity(), 1));
        Logger.log("tovan","当前性别:"+presenter.getCurrentUser().getSex());
        // Item spacing of 10dp is added only when the current user's sex is 1; other users get no
        // decoration.
        if (presenter.getCurrentUser().getSex() == 1){
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(ApkInstaller.dpToPx(10F),0,1));
        }
        recyclerView.setAdapter(adapter = new RecommendAdapter(getActivity(), presenter));
        // Inflated against recyclerView with attach false, so it gets layout params but stays out
        // of the list. The adapter only receives it in showBanners, once banners exist.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recommend_header, recyclerView, false);
        sliderLayout = (SliderLayout) headerView.findViewById(R.id.slider);
        // sliderLayout must be assigned before this call, because showBanners reads it.
        presenter.loadBanners();
        presenter.refresh();
        return view;
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshListener(refreshListener);
        layoutManager.setSpanSizeLookup(spanSizeLookup);
    }

    /**
     * Opens the URL string read from the clicked slider through the app router.
     */
    private BaseSliderView.OnSliderClickListener sliderListener = new BaseSliderView.OnSliderClickListener() {
        @Override
        public void onSliderClick(BaseSliderView slider) {
            String url = ((DiscoverySliderView) slider).getRedirectUrl();
            presenter.getAppController().getFunctionRouter().openUrl(url);
            Logger.log("tovan", "点击位置:" + ((DiscoverySliderView) slider).getPosition());
        }
    };

    /**
     * An empty list hides the header view. A non-empty list shows it, passes it to the adapter and
     * adds one slider per banner.
     */
    @Override
    public void showBanners(List<Banner> bannerList) {
        sliderLayout.removeAllSliders();
        if (bannerList.size() > 0) {
            headerView.setVisibility(View.VISIBLE);
            adapter.setHeaderView(headerView);
            for (int i = 0; i < bannerList.size(); i++) {
                DiscoverySliderView slider = new DiscoverySliderView(getActivity());
                slider.image(bannerList.get(i).getImage_url())
                        .setScaleType(ImageView.ScaleType.FIT_XY);
                slider.setOnSliderClickListener(sliderListener);
                slider.setPosition(i);
                slider.setRedirectUrl(bannerList.get(i).getRedirect_url());
                sliderLayout.addSlider(slider);
            }
        } else {
            headerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void dataChanged(boolean isRefresh) {
        adapter.notifyDataSetChanged();
    }

    /**
     * When the tapped user's sex is 0, the whole user list is stored as temp data under "users"
     * and the index is set on the list form for UserTransitionListActivity. Any other value opens
     * UserDetailActivity with just the id.
     */
    @Override
    public void onItemClick(int position) {
        User user = presenter.getUser(position);
        if (user.getSex() == 0) {
            presenter.getAppController().putCachedData("users",presenter.getUsers());
            presenter.getUserListForm().setSelectIndex(position);
            goTo(UserTransitionListActivity.class,presenter.getUserListForm());
        }else{
            goTo(UserDetailActivity.class,user.getId());
        }
    }

    @Override
    public void onChatClick(int position) {
        User user = presenter.getUser(position);
        goTo(P2PChatActivity.class,user.getId());
    }

    /**
     * The position is stored before the check, because the call only starts from
     * onPermissionsGranted. When the check returns true, nothing else happens here.
     */
    @Override
    public void onRecordClick(int position) {
        selectedPosition = position;
        if (!com.luck.picture.lib.tools.DoubleUtils.isFastDoubleClick()){
            requestAudioPermission();
        }
    }

    /**
     * Request code 200. R.string.rationale_audio is passed along as the rationale text.
     */
    public void requestAudioPermission() {
        requestPermissions(200,new String[]{Manifest.permission.RECORD_AUDIO},R.string.rationale_audio);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // The request code is not inspected. The call goes to the user at the position from the
        // last record tap.
        presenter.audioCall(presenter.getUser(selectedPosition).getId());
        Logger.log("tovan", "onPermissionsGranted");
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        Logger.log("tovan", "RecommendFragment requestDataFinish");
        // Both indicators are ended because this callback does not say whether a refresh or a
        // load-more finished.
        refreshLayout.loadMoreComplete();
        refreshLayout.refreshComplete();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sliderLayout.stopAutoCycle();
    }

    @Override
    protected Presenter createPresenter() {
        // Created once and reused, so every call returns the same presenter the fields and adapter
        // hold.
        if (presenter == null){
            presenter = new RecommendPresenter(this);
        }
        return presenter;
    }
}
