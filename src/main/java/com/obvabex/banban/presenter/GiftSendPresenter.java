/*
 * Loads the gift catalogue and sends gifts to one target user. loadGifts appends the server's
 * gifts to giftList and tells the view the diamond balance. sendGift posts the chosen gift and
 * count to targetUserId and passes the server's returned gift to the view. setTargetUserId must be
 * called before sendGift, since the id is read only when the request is built.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.GiftController;
import com.app.controller.MainController;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.GiftListP;
import com.app.model.protocol.bean.Gift;
import com.app.model.protocol.bean.User;
import com.app.iview.BaseView;
import com.obvabex.banban.iview.GiftView;

import java.util.ArrayList;
import java.util.List;

public class GiftSendPresenter extends BasePresenter {

    private GiftView view;
    private GiftController controller;
    private List<Gift> giftList;
    private String targetUserId;

    public GiftSendPresenter(GiftView view) {
        this.view = view;
        controller = MainController.getGiftController();
        giftList = new ArrayList<>();
    }

    public void loadGifts(){
        controller.loadGifts(new DataCallback<GiftListP>() {
            @Override
            public void dataCallback(GiftListP result) {
                // checkResponse gets false here, where most calls in the other presenters pass
                // true.
                if (!checkResponse(result,false)) return;
                if (result.getError() != 0) {
                    view.showToast(result.getError_reason());
                    return;
                }
                if (result.getGifts() != null){
                    // Appends without clearing, so a second loadGifts adds the catalogue again
                    // after the first copy.
                    giftList.addAll(result.getGifts());
                }
                view.showGiftPages(result.getDiamond());
            }
        });
    }

    public void sendGift(String giftId, int num){
        // targetUserId is read at send time; if setTargetUserId was never called, null is passed
        // as the target.
        controller.sendGift(targetUserId, giftId, num, new DataCallback<Gift>() {
            @Override
            public void dataCallback(Gift result) {
                if (!checkResponse(result,false)) return;
                if (result.getError() != 0) {
                    view.showToast(result.getError_reason());
                    return;
                }
                view.onGiftChanged(result);
            }
        });
    }

    public User getUser() {
        return MainController.getUserController().getUser();
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    public List<Gift> getGifts() {
        return giftList;
    }

    public Gift getGift(int position) {
        return giftList.get(position);
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
