package com.app.model.protocol;

/**
 * Reply of a payment request. result_url is the page that shows the payment result.
 */
public class PaymentsP extends BaseProtocol {
    private String result_url;

    public String getResult_url() {
        return result_url;
    }

    public void setResult_url(String result_url) {
        this.result_url = result_url;
    }
}
