/*
 * Singleton PayManager for Alipay. pay runs the base pay step, then runs PayTask.payV2 on a new
 * background thread and posts the result map back to the main looper. There onResult stops the
 * progress and routes the status to success, cancel or fail. Each outcome has its own toast
 * string.
 */
package com.app.alipay;

import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.app.core.R;
import com.app.model.PayManager;
import com.app.model.form.PayForm;

import java.util.Map;

/**
 * Alipay: runs the SDK's PayTask off the main thread and handles its result status on the main
 * thread ("9000" paid, "6001" cancelled by the user, anything else failed).
 */
public class AlipayHandler extends PayManager {

    private static AlipayHandler instance;

    /**
     * Bound to the main looper, so onResult and the UI work it starts run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static AlipayHandler getInstance() {
        if (instance == null) {
            instance = new AlipayHandler();
        }
        return instance;
    }

    private AlipayHandler() {
    }

    @Override
    public boolean pay(PayForm payForm) {
        super.pay(payForm);
        // The task is built with currentActivity on the calling thread; the blocking payV2 call
        // then runs on the new thread so the main thread is not held.
        final PayTask task = new PayTask(currentActivity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayForm carries no order string.
                final Map<String, String> result = task.payV2("", true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A missing resultStatus gives null, which matches neither code and is
                        // handled as a failure.
                        onResult(result.get("resultStatus"));
                    }
                });
            }
        }).start();
        // Returns true as soon as the thread is started; the real outcome arrives later through
        // onResult.
        return true;
    }

    private void onResult(String status) {
        // Progress is stopped first for every status, before any tip or callback.
        stopProcess();
        if ("9000".equals(status)) {
            success();
        } else if ("6001".equals(status)) {
            // On cancel the toast appears only when the form asks for tips, but cancel() runs
            // either way.
            if (payForm != null && payForm.showTip) {
                showCancelTip();
            }
            cancel();
        } else {
            fail();
        }
    }

    @Override
    public void startProcess() {
        startProcess(R.string.pay_loading);
    }

    @Override
    public void showFailTip() {
        showToast(R.string.pay_fail);
    }

    @Override
    public void showSuccessTip() {
        showToast(R.string.pay_success);
    }

    @Override
    public void showCancelTip() {
        showToast(R.string.pay_cancel);
    }
}
