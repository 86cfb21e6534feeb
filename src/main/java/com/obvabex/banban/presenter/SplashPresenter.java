/*
 * Keeps the launch screen up for at least one second, counted from when the presenter was built,
 * and then asks the view to move on. It also reports whether a user is logged in.
 */
package com.obvabex.banban.presenter;

import android.os.Handler;

import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.util.Logger;
import com.obvabex.banban.view.LauncherView;

public class SplashPresenter extends BasePresenter {

    private UserController userController;
    private LauncherView view;

    private final long delayMillis = 1000;
    private long startTime = System.currentTimeMillis();


    public SplashPresenter(LauncherView view) {
        this.view = view;
        if (userController == null) {
            userController = MainController.getUserController();
        }
    }

    public void start() {
        Logger.log("devlog", "start");
        // Example: if start runs 300 ms after construction, startNext is posted 1000 - 300 = 700
        // ms later; if 1200 ms have passed, it runs at once. The Handler posts on the calling
        // thread's looper.
        long deltaTime = (System.currentTimeMillis() - startTime);
        if (deltaTime > delayMillis) {
            view.startNext();
        }else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.startNext();
                }
            }, delayMillis - deltaTime);
        }
    }

    public boolean isLoggedIn() {
        return userController.isLogin();
    }
    @Override
    public BaseView getView() {
        return view;
    }
}
