package com.app.model.form;

/**
 * Payment request handed to a pay handler.
 */
public class PayForm extends Form {
    /**
     * Whether the pay handler shows a success or failure tip.
     */
    public boolean showTip = false;
}
