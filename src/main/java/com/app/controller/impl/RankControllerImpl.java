/*
 * Fetches a user ranking list for a ranking type and period as a single GET through the shared
 * HTTPCaller. The parsed UserListP goes to the callback, and one lazily created instance serves
 * every caller.
 */
package com.app.controller.impl;

import android.net.Uri;

import com.app.controller.DataCallback;
import com.app.controller.RankController;
import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;
import com.app.model.protocol.UserListP;

public class RankControllerImpl implements RankController {

    private static RankControllerImpl instance;

    public static RankControllerImpl getInstance() {
        if (instance == null) {
            instance = new RankControllerImpl();
        }
        return instance;
    }

    private RankControllerImpl() {
    }

    @Override
    public void getRanking(String type, String period, DataCallback<UserListP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/users/ranking");
        // Both values go through Uri.encode, so spaces or "&" inside them cannot split the query.
        // For example, "a b" becomes "a%20b".
        url = url + "?type=" + Uri.encode(type) + "&period=" + Uri.encode(period);
        HTTPCaller.Instance().get(UserListP.class, url, dataCallback);
    }
}
