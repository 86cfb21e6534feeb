/*
 * Edits the current user's tags. loadTags fetches the user again and hands that user's tag options
 * to the view. saveTags joins the chosen tags and sends them. After a successful save, the joined
 * string is also stored in BaseRuntimeData.
 */
package com.obvabex.banban.presenter;

import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.BaseRuntimeData;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.SelectTagView;

import java.util.List;

/**
 * 个人标签: 选项来自当前用户的 personal_tag_options, 保存为逗号分隔的 personal_tags
 */
public class SelectTagPresenter extends BasePresenter {

    private SelectTagView view;
    private UserController userController;

    public SelectTagPresenter(SelectTagView view) {
        this.view = view;
        userController = MainController.getUserController();
    }

    public User getUser() {
        return userController.getUser();
    }

    /**
     * Reloads the current user (which also replaces the stored one) and shows its tag options.
     */
    public void loadTags() {
        userController.getUserInfo("", new DataCallback<User>() {
            @Override
            public void dataCallback(User user) {
                if (checkSuccess(user)) {
                    // The options come from the freshly loaded user, not from the one getUser
                    // returns.
                    view.showSelectedTags(user.getPersonal_tag_options());
                }
            }
        });
    }

    public void saveTags(List<String> tags) {
        // Example: ["music", "travel"] becomes "music,travel", and an empty list gives the empty
        // string. The variable is final so the callback can store the very string that was sent.
        final String personalTags = TextUtils.join(",", tags);
        userController.updatePersonalTags(personalTags, new DataCallback<User>() {
            @Override
            public void dataCallback(User user) {
                if (checkSuccess(user)) {
                    // The sent string is stored, not a value from the response, and only after the
                    // server accepted it.
                    BaseRuntimeData.getInstance().setPersonalTags(personalTags);
                    view.onSaveSuccess();
                }
            }
        });
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
