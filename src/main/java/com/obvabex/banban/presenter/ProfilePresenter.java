/*
 * Collects profile edits in a separate User and saves them in one request. editUser starts with
 * only the current city and province names copied from the logged-in user. The screen fills its
 * other fields before saveProfile sends them. loadProvinces and loadUserOptions fetch picker data
 * and hand it to the view. On a successful save the returned user replaces the runtime user.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataController;
import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.presenter.BasePresenter;
import com.app.model.BaseRuntimeData;
import com.app.model.protocol.ProvinceListP;
import com.app.model.protocol.UserOptionListP;
import com.app.model.protocol.bean.User;
import com.app.iview.BaseView;
import com.obvabex.banban.iview.ProfileView;

public class ProfilePresenter extends BasePresenter {

    private ProfileView view;
    private UserController controller;
    private User editUser;
    private DataController provinceController;

    public ProfilePresenter(ProfileView view) {
        this.view = view;
        if (controller == null){
            controller = MainController.getUserController();
        }
        // Province lists come from the data controller, not the user controller.
        provinceController = MainController.getDataController();
        // Only the names are seeded. Every field saveProfile sends, such as age or province_id,
        // keeps a new User's default unless the screen sets it.
        editUser = new User();
        editUser.setCity_name(getUser().getCity_name());
        editUser.setProvince_name(getUser().getProvince_name());
    }

    public void saveProfile(){
        controller.updateProfile(editUser.getAge(),editUser.getAvatar_url(),
                editUser.getProvince_id(),editUser.getCity_id(),editUser.getHeight(),
                editUser.getMarriage(),editUser.getOccupation(),new DataCallback<User>() {
            @Override
            public void dataCallback(User result) {
                if (!checkSuccess(result)) return;
                // The whole user in BaseRuntimeData is replaced by the server's response, not
                // merged with editUser.
                BaseRuntimeData.getInstance().setUser(result);
                view.onSaveSuccess();
            }
        });
    }

    public void loadProvinces(){
        provinceController.getProvinces(new DataCallback<ProvinceListP>() {
            @Override
            public void dataCallback(ProvinceListP result) {
                // Ends the loading state before any checks, so it stops even on failure.
                // loadUserOptions does not do this.
                view.requestDataFinish();
                if (!checkSuccess(result)) return;
                view.showAddressPicker(result.getProvinces());
            }
        });
    }

    public void loadUserOptions(final String key){
        controller.getUserOptions(key, new DataCallback<UserOptionListP>() {
            @Override
            public void dataCallback(UserOptionListP result) {
                if (!checkSuccess(result)) return;
                // The requested key is handed back so the view can tell which option list it
                // asked for.
                view.showPicker(key, result.getList());
            }
        });
    }

    public User getEditUser() {
        return editUser;
    }

    public User getUser() {
        return controller.getUser();
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
