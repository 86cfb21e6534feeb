/*
 * Shows a bottom gift picker. On construction it asks GiftSendPresenter to load gifts, and
 * showGiftPages splits them into ViewPager pages of eight gifts in four-column grids, with a page
 * indicator. Tapping a gift makes it the only selected gift and shows its cost as price times the
 * chosen count. The count comes from a popup of number options. The give button sends the selected
 * gift id and count through the presenter. onGiftChanged refreshes the diamond balance and
 * forwards the gift to an outside listener. Mode 2 switches the dialog to a white look.
 */
package com.obvabex.banban.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ansen.chatinput.adapter.GridPagerAdapter;
import com.ansen.chatinput.indicator.CirclePageIndicator;
import com.app.dialog.BaseDialog;
import com.app.model.protocol.bean.Gift;
import com.app.model.protocol.bean.User;
import com.app.presenter.Presenter;
import com.app.util.Logger;
import com.obvabex.banban.R;
import com.obvabex.banban.adapter.GiftAdapter2;
import com.obvabex.banban.adapter.NumberPopupAdapter;
import com.obvabex.banban.iview.GiftView;
import com.obvabex.banban.model.GiftNumberItem;
import com.obvabex.banban.presenter.GiftSendPresenter;

import java.util.ArrayList;

public class GiftDialog extends BaseDialog implements GiftView {

    /**
     * Eight gifts per page, shown in four columns, gives two rows per page.
     */
    private final int pageSize = 8;
    private GiftSendPresenter presenter;
    private TextView numberText;                //数量
    /**
     * Starts at 1 and is kept when another gift is picked. The cost shown is always the selected
     * gift's price times this value.
     */
    private int giveCount = 1;
    private TextView myDiamondText;            //我的钻石数
    private TextView demandText;               //你需花费钻石数
    private ViewPager viewPager;               //礼物列表
    private GridPagerAdapter pagerAdapter;     //翻页控件
    private SelectNumberPopupwindow numberPopup;
    private LinearLayout giveLayout;
    /**
     * Mode 2 selects the white style and is also passed to each page's GiftAdapter2. Any other
     * value keeps the default look.
     */
    private int mode = 1;
    /**
     * Stays null until a gift is tapped. While it is null, both the give button and the count
     * button show a toast and do nothing else.
     */
    private Gift selectedGift;
    private OnGiftSelectListener giftSelectListener;

    public GiftDialog(Context context, String targetUserId, int mode) {
        this(context, R.style.gift_bottom_dialog, targetUserId, mode);
    }

    public GiftDialog(Context context, int themeResId, String targetUserId, int mode) {
        super(context, themeResId);
        setContentView(R.layout.dialog_gift);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        android.view.WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.alpha = 1.0f; //设置透明度
        window.setAttributes(wl);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.mode = mode;
        // The presenter field is assigned only in getPresenter(), so it must already exist when
        // the constructor reaches this line.
        presenter.setTargetUserId(targetUserId);
        numberText = findViewById(R.id.tv_number);
        if (mode == 2) {
            numberText.setSelected(true);
        }
        myDiamondText = findViewById(R.id.tv_my_diamond_number);
        demandText = findViewById(R.id.tv_diamond_demand);
        giveLayout = findViewById(R.id.ll_give);
        // The opening balance comes from the presenter's user. The cost starts at 0 because no
        // gift is selected yet.
        User user = presenter.getUser();
        myDiamondText.setText(Html.fromHtml(String.format(context.getResources().getString(
                R.string.my_diamond_number), "<font color=\"#FE525A\">" + user.getDiamond() + "</font>")));
        demandText.setText(Html.fromHtml(String.format(context.getResources().getString(
                R.string.diamond_demand), "<font color=\"#FE525A\">" + 0 + "</font>")));

        // The give, recharge and count views share one listener, which dispatches by view id.
        findViewById(R.id.tv_give).setOnClickListener(clickListener);
        findViewById(R.id.tv_redeemed).setOnClickListener(clickListener);
        numberText.setOnClickListener(clickListener);
        //礼物表格
        viewPager = findViewById(R.id.viewpager);


        LinearLayout rootLayout = findViewById(R.id.ll_root);
        TextView tvEasyAccostFree = findViewById(R.id.tv_give_gift_easily_accost_success);
        TextView tvRedeemed = findViewById(R.id.tv_redeemed);
        // Mode 2 recolors the background, texts and indicator lines to match the white style.
        if (mode == 2) {
            rootLayout.setBackgroundResource(R.drawable.shape_gift_white);
            tvEasyAccostFree.setTextColor(getContext().getResources().getColor(R.color.title_color));
            myDiamondText.setTextColor(getContext().getResources().getColor(R.color.title_color));
            tvRedeemed.setTextColor(getContext().getResources().getColor(R.color.mainColor));
            demandText.setTextColor(getContext().getResources().getColor(R.color.title_color));
            numberText.setTextColor(getContext().getResources().getColor(R.color.title_color));
            findViewById(R.id.view_line).setVisibility(View.VISIBLE);
            findViewById(R.id.view_line_two).setVisibility(View.VISIBLE);
        }
        // Loading starts only after every view is found and wired, so the gift pages can be built
        // as soon as the data is ready.
        presenter.loadGifts();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_give: {
                    if (selectedGift == null) {
                        showToast(R.string.please_select_give_gift);
                        return;
                    }
                    //赠送礼物
                    presenter.sendGift(selectedGift.getId(), giveCount);
                    break;
                }
                case R.id.tv_redeemed: {
                    //跳转钻石充值界面
                    presenter.getAppController().getFunctionRouter().openUrl("/m/products/diamond", true);
                    break;
                }
                case R.id.tv_number: {
                    if (selectedGift == null) {
                        showToast(R.string.please_select_give_gift);
                        return;
                    }
                    Logger.log("devlog", "选择数量");
                    // A new popup is built on each tap. The selection listener is attached after
                    // show(), and it runs only once the user picks a number.
                    numberPopup = new SelectNumberPopupwindow(getContext());
                    numberPopup.show(giveLayout);
                    numberPopup.setOnNumberSelectListener(numberSelectListener);
                    break;
                }
            }
        }
    };

    private NumberPopupAdapter.OnNumberSelectListener numberSelectListener = new NumberPopupAdapter.OnNumberSelectListener() {
        @Override
        public void onNumberSelected(int position, GiftNumberItem item) {
            // A gift is always selected here, because the popup only opens when selectedGift is
            // set. For example, price 10 and number 5 show a cost of 50.
            numberPopup.dismiss();
            giveCount = item.getNumber();
            numberText.setText(giveCount + "");
            demandText.setText(Html.fromHtml(String.format(getContext().getResources().getString(
                    R.string.diamond_demand), "<font color=\"#FE525A\">" + (selectedGift.getPrice() * giveCount) + "</font>")));
        }
    };

    public interface OnGiftSelectListener {
        public void onGiftSelected(Gift gift);
    }

    public void setGiftSelectListener(OnGiftSelectListener listener) {
        this.giftSelectListener = listener;
    }

    @Override
    public void showGiftPages(long diamond) {
        myDiamondText.setText(Html.fromHtml(String.format(getContext().getResources().getString(
                R.string.my_diamond_number), "<font color=\"#FE525A\">" + diamond + "</font>")));
        int totalCount = presenter.getGifts().size();
        // The page count is rounded up. With 19 gifts, 19/8 gives 2 with remainder 3, so there are
        // 3 pages. With 16 gifts there are 2 pages, and with 0 gifts there are none and the pager
        // is empty.
        int pageCount = totalCount / pageSize + (totalCount % pageSize == 0 ? 0 : 1);
        GridView[] gridViews = new GridView[pageCount];
        for (int i = 0; i < pageCount; i++) {
            int start = i * pageSize;
            int end = start + pageSize;
            // The last page is cut at the list end. With 19 gifts, page 2 runs from 16 to 24,
            // which is clamped to 19, so it holds 3 gifts.
            if (end > totalCount) {
                end = totalCount;
            }
            // Each page gets its own list, but the Gift objects in it are the presenter's, so
            // setSelect on them shows on every page.
            final ArrayList<Gift> data = new ArrayList<>(presenter.getGifts().subList(start, end));
            GridView gv = new GridView(getContext());
            gv.setVerticalScrollBarEnabled(false);
            // A transparent selector hides the grid's default press highlight; selection is drawn
            // by the adapter instead.
            gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
            GiftAdapter2 adapter = new GiftAdapter2(getContext(), data, mode);
            adapter.setListener(giftClickListener);
            gv.setAdapter(adapter);
            gv.setNumColumns(4);
            gv.setBackgroundColor(Color.TRANSPARENT);
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            gv.setLayoutParams(param);
            gridViews[i] = gv;
        }
        // A new pager adapter replaces any earlier one each time the pages are rebuilt.
        pagerAdapter = new GridPagerAdapter(gridViews);
        viewPager.setAdapter(pagerAdapter);
        CirclePageIndicator indicator = findViewById(R.id.cpi);
        if (mode == 2) {
            indicator.setPageColor(getContext().getResources().getColor(R.color.pageColor));
        }
        indicator.setViewPager(viewPager);
    }

    @Override
    public void onGiftChanged(Gift gift) {
        myDiamondText.setText(Html.fromHtml(String.format(getContext().getResources().getString(
                R.string.my_diamond_number), "<font color=\"#FE525A\">" + gift.getDiamond() + "</font>")));

        if (giftSelectListener != null) {
            giftSelectListener.onGiftSelected(gift);
        }
    }

    private GiftAdapter2.GiftSelectListener giftClickListener = new GiftAdapter2.GiftSelectListener() {
        @Override
        public void onGiftSelected(int position, Gift gift) {
            // Clears the flag on every gift before marking the tapped one, so only one gift is
            // selected across all pages. The refresh then redraws all pages.
            for (int i = 0; i < presenter.getGifts().size(); i++) {
                presenter.getGift(i).setSelect(false);
            }
            gift.setSelect(true);
            pagerAdapter.refresh();
            // Only the gift changes; giveCount keeps its previous value, and the cost uses both.
            selectedGift = gift;
            demandText.setText(Html.fromHtml(String.format(getContext().getResources().getString(
                    R.string.diamond_demand), "<font color=\"#FE525A\">" + (gift.getPrice() * giveCount) + "</font>")));
        }
    };

    @Override
    public Presenter getPresenter() {
        // Creates the presenter only once and returns the same instance on later calls.
        if (presenter == null) {
            presenter = new GiftSendPresenter(this);
        }
        return presenter;
    }

}
