package com.obvabex.banban.model;

/**
 * One entry of the bottom action sheet (CategoryDialog): its text, and optionally its own text
 * colour and icon. -1 means "none" for both.
 */
public class ActionItem {

    private String name;
    /**
     * Colour resource id of the text, or -1 for the sheet's default colour.
     */
    private int textColor = -1;
    /**
     * Drawable resource id shown before the text, or -1 for no icon.
     */
    private int iconRes = -1;

    public ActionItem(String name) {
        this.name = name;
    }

    public ActionItem(String name, int textColor, int iconRes) {
        this.name = name;
        this.textColor = textColor;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getIconRes() {
        return iconRes;
    }
}
