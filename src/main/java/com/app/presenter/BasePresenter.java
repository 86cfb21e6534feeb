/*
 * Adds response checks to presenters. checkResponse ends the view's loading state and rejects a
 * null result. checkSuccess adds the server error code on top of that. callUser runs both before
 * opening the call screen.
 */
package com.app.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.iview.BaseView;
import com.app.model.protocol.BaseProtocol;
import com.app.model.protocol.bean.VoiceDialog;

/**
 * 带请求结果检查的presenter基类
 */
public abstract class BasePresenter extends Presenter {

    /**
     * 请求结束:关闭loading;返回为空(网络或解析失败)时按需提示
     *
     * @return 返回数据是否可用
     */
    public boolean checkResponse(BaseProtocol result, boolean showToast) {
        BaseView view = getView();
        if (view != null) {
            // Loading is closed before any check, so the spinner stops on every outcome, failures
            // included.
            view.requestDataFinish();
        }
        if (result == null) {
            if (showToast && view != null) {
                view.showToast("网络不给力,请稍后重试");
            }
            return false;
        }
        return true;
    }

    /**
     * checkResponse, then the server's answer: an error shows its reason
     *
     * @return 返回数据可用且没有错误
     */
    public boolean checkSuccess(BaseProtocol result) {
        if (!checkResponse(result, true)) {
            return false;
        }
        // Any nonzero error counts as failure, and the toast shows the server's own reason text.
        if (result.getError() != 0) {
            getView().showToast(result.getError_reason());
            return false;
        }
        return true;
    }

    /**
     * 语音通话: 呼叫成功后打开通话界面
     */
    public void callUser(String userId) {
        MainController.getDialogController().getVoiceDialog(userId, new DataCallback<VoiceDialog>() {
            @Override
            public void dataCallback(VoiceDialog result) {
                // checkSuccess has already shown the toast, so a failed call simply stops here.
                if (!checkSuccess(result)) return;
                MainController.getInstance().openVoiceDialog(result);
            }
        });
    }
}
