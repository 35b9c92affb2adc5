package com.quavatro.cyvozo.business.user.account.ui;

/**
 * State of the profile editor that other screens check: while a portrait upload of the editor
 * is running (isUploading), the sign-in profile page (PhoneInfoEditView) does not start a second
 * one.
 */
public class EditHomePageView {
    public static volatile boolean isUploading;
}
