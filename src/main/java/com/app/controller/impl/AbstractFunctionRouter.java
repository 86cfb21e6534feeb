/*
 * Base for FunctionRouter implementations: supplies the AppController singleton and handles
 * fetchUrlList by passing the callback on to the UserController.
 */
package com.app.controller.impl;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.FunctionRouter;
import com.app.controller.MainController;
import com.app.model.protocol.ProtocolUrlListP;

/**
 * 路由基类
 */
public abstract class AbstractFunctionRouter implements FunctionRouter {

    public AppController getAppController() {
        return AppController.getInstance();
    }

    @Override
    public void fetchUrlList(DataCallback<ProtocolUrlListP> dataCallback) {
        // The callback is handed on unchanged, so the caller receives the UserController's result
        // directly.
        MainController.getUserController().fetchUrlList(dataCallback);
    }
}
