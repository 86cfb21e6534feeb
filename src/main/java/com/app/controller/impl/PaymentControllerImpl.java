/*
 * Asks the server for payment options for an amount. It posts the amount as a single form field to
 * /api/payments through the shared HTTPCaller and returns the parsed PaymentsP to the callback.
 */
package com.app.controller.impl;

import com.app.controller.DataCallback;
import com.app.controller.PaymentController;
import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;
import com.app.model.net.NameValuePair;
import com.app.model.protocol.PaymentsP;

import java.util.ArrayList;
import java.util.List;

public class PaymentControllerImpl implements PaymentController {

    private static PaymentControllerImpl instance;

    /**
     * Creates the instance lazily on first use and returns the same object afterwards.
     */
    public static PaymentControllerImpl getInstance() {
        if (instance == null) {
            instance = new PaymentControllerImpl();
        }
        return instance;
    }

    private PaymentControllerImpl() {
    }

    @Override
    public void fetchPayments(String amount, DataCallback<PaymentsP> dtcb) {
        String url = RuntimeData.getInstance().getURL("/api/payments");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("amount", amount));
        // This uses the post overload without the cancel flag, unlike the calls elsewhere that
        // pass false explicitly.
        HTTPCaller.Instance().post(PaymentsP.class, url, nvps, dtcb);
    }
}
