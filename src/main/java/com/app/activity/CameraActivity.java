package com.app.activity;

/**
 * 选图/拍照界面的基类(子类目前只用到标题栏的功能)
 */
public abstract class CameraActivity extends SimpleCoreActivity {
}
