/*
 * Launch-screen base: onCreate keeps the intent's data string in uri. onPostCreate then calls
 * checkPermissions, which by default goes straight to appStart, and subclasses override it to hold
 * startup until permissions are granted.
 */
package com.app.activity;

import android.os.Bundle;

/**
 * 启动页基类:创建完成后检查权限,权限齐了再appStart
 */
public abstract class CoreLaunchActivity extends CoreActivity {

    /**
     * 启动时带进来的链接(intent的data),没有时为null
     */
    protected String uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so uri is already filled in for anything the superclass does
        // during creation.
        uri = getIntent().getDataString();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        checkPermissions();
    }

    /**
     * 检查启动需要的权限,子类覆盖;默认直接启动
     */
    public void checkPermissions() {
        appStart();
    }
}
