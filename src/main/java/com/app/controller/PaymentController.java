/*
 * Contract for fetching the payment options for a given amount.
 */
package com.app.controller;

import com.app.model.protocol.PaymentsP;

/**
 * 支付相关接口
 */
public interface PaymentController {

    void fetchPayments(String amount, DataCallback<PaymentsP> dtcb);
}
