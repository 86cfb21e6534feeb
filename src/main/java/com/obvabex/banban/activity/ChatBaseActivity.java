/*
 * A SimpleCoreActivity subclass whose onCreateContent only delegates to the base class, adding
 * nothing.
 */
package com.obvabex.banban.activity;

import android.os.Bundle;

import com.app.activity.SimpleCoreActivity;

public class ChatBaseActivity extends SimpleCoreActivity {

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
    }

}
