/*
 * Edits a profile for a PerfectInformationView. saveUserInfo reads the User passed to setUser, so
 * setUser must come first. loadProvinces feeds the address picker, and loadUserOptions feeds the
 * age picker. Failed responses show error_reason as a toast.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.DataController;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.protocol.ProvinceListP;
import com.app.model.protocol.UserOptionListP;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.PerfectInformationView;

public class UserInfoEditPresenter extends BasePresenter {

    private UserController userController;
    private DataController dataController;
    private PerfectInformationView view;
    private User user;

    public UserInfoEditPresenter(PerfectInformationView view) {
        this.view = view;
        if (userController == null) {
            userController = MainController.getUserController();
        }
        dataController = MainController.getDataController();
    }



    public void saveUserInfo() {
        // Reads each field from the stored user and sends the sex as a string, so a sex of 1
        // becomes "1". The other values are passed as they are held.
        userController.updateUser(user.getSex() + "", user.getNickname(), user.getAge(),
                user.getAvatar_url(), user.getProvince_id(), user.getCity_id(), new DataCallback<User>() {
                    @Override
                    public void dataCallback(User object) {
                        onUserResult(object);
                    }

                    public void onUserResult(User result) {
                        // Called before any check, so the view's loading state ends on every
                        // outcome; goToMain runs only when error is 0.
                        view.requestDataFinish();
                        if (!checkResponse(result, true)) {
                            return;
                            //非正常状态吗，提示错误信息
                        } else if (result.getError() != 0) {
                            //操作失败
                            view.showToast(result.getError_reason());
                            return;
                        }
                        view.goToMain();
                    }
                });

    }


    /**
     * 加载省份列表
     */
    public void loadProvinces() {
        dataController.getProvinces(new DataCallback<ProvinceListP>() {
            @Override
            public void dataCallback(ProvinceListP object) {
                onProvinceListResult(object);
            }

            public void onProvinceListResult(ProvinceListP provinceList) {
                view.requestDataFinish();
                if (!checkResponse(provinceList, true)) {
                    return;
                    //非正常状态吗，提示错误信息
                } else if (provinceList.getError() != 0) {
                    //操作失败
                    view.showToast(provinceList.getError_reason());
                    return;
                }
                // The province list goes to the view as received, with no copy kept here.
                view.showAddressPicker(provinceList.getProvinces());

            }
        });
    }

    public void loadUserOptions(final String type) {
        userController.getUserOptions(type, new DataCallback<UserOptionListP>() {

            @Override
            public void dataCallback(UserOptionListP object) {
                onUserOptionResult(object);
            }

            public void onUserOptionResult(UserOptionListP object) {
                if (!checkResponse(object, true)) {
                    return;
                    //非正常状态吗，提示错误信息
                } else if (object.getError() != 0) {
                    //操作失败
                    view.showToast(object.getError_reason());
                    return;
                }

                // Only the "age" type reaches a picker; a successful response for any other type
                // is fetched but not shown.
                if (type.equals("age")) {
                    view.showAgePicker(object.getList());
                }

            }
        });
    }


    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    @Override
    public BaseView getView() {
        return view;
    }


}
