package com.app.model.dao.bean;

/**
 * Holder of the app's configuration data kept at run time. Nothing is stored in it yet.
 */
public class SysConfigB {
}
