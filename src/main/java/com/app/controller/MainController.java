package com.app.controller;

import com.app.controller.impl.ChatControllerImpl;
import com.app.controller.impl.PaymentControllerImpl;
import com.app.controller.impl.UpdateControllerImpl;
import com.app.controller.impl.UserControllerImpl;

/**
 * 各功能控制器的入口
 */
public class MainController {

    public static AppController getAppController() {
        return AppController.getInstance();
    }

    public static UserController getUserController() {
        return UserControllerImpl.getInstance();
    }

    public static UpdateController getUpdateController() {
        return UpdateControllerImpl.getInstance();
    }

    public static ChatController getChatController() {
        return ChatControllerImpl.getInstance();
    }

    public static PaymentController getPaymentController() {
        return PaymentControllerImpl.getInstance();
    }
}
