/*
 * Holds the gifts for a gift grid and forwards a tap at a position to the view. The list starts
 * empty and only grows through addGifts, and nothing here removes entries.
 */
package com.obvabex.banban.presenter;

import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.Gift;
import com.app.iview.BaseView;
import com.obvabex.banban.iview.GiftListView;

import java.util.ArrayList;
import java.util.List;

public class GiftListPresenter extends BasePresenter{

    private GiftListView view;
    private List<Gift> gifts;

    public GiftListPresenter(GiftListView view) {
        this.view = view;
        gifts = new ArrayList<>();
    }

    public void selectGift(int position){
        view.onGiftSelected(position);
    }

    public List<Gift> getGifts() {
        return gifts;
    }

    public Gift getGift(int position){
        return gifts.get(position);
    }

    /**
     * Appends rather than replaces, so adding the same list twice lists each gift twice.
     */
    public void addGifts(List<Gift> gifts) {
        this.gifts.addAll(gifts);
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
