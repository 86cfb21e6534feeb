/*
 * Drives the launcher through its permission request and checks where it leads. With everything
 * granted, a fresh start registers one device on the server and opens login, while a stored
 * session opens the main screen instead. A denial shows RequestPermissionDialog, whose confirm
 * button starts the settings screen for a result. Each test launches LauncherActivity, lets it
 * settle with idle, answers the permissions, and then inspects the next started intent or the
 * server's recorded state.
 */
package com.obvabex.banban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.app.model.RuntimeData;
import com.obvabex.banban.activity.LauncherActivity;
import com.obvabex.banban.activity.LoginActivity;
import com.obvabex.banban.activity.MainActivity;
import com.obvabex.banban.dialog.RequestPermissionDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Launch → permissions → device activation → splash → the first screen. */
public class LaunchTest extends AppTest {

    @Test
    public void launchActivatesTheDeviceAndOpensLogin() throws Exception {
        LauncherActivity launcher = launch(LauncherActivity.class);
        // Lets the launcher reach its permission request before answerPermissions answers it.
        idle(100);
        answerPermissions(launcher, true);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Exactly one device on the server shows that activation ran once for this start.
        assertEquals(1, server.state().devices.size());
        assertTrue(RuntimeData.getInstance().isAct());
    }

    @Test
    public void aStoredSessionOpensMain() throws Exception {
        // A session stored before the launch is what turns the destination from LoginActivity into
        // MainActivity.
        signedIn("小红");
        LauncherActivity launcher = launch(LauncherActivity.class);
        idle(100);
        answerPermissions(launcher, true);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void locationLeftDeniedInTheSettingsStillStarts() throws Exception {
        LauncherActivity launcher = launch(LauncherActivity.class);
        idle(100);
        answerPermissions(launcher, false);
        idle(100);
        // The dialog shown after the denial; confirming it starts the settings screen for a
        // result, which the next line picks up.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Intent settings = shadowOf(launcher).getNextStartedActivityForResult().intent;
        // in the app's settings the user grants storage and phone state, not location, and goes back
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Settings returns RESULT_CANCELED, so the launcher has to check the permissions again on
        // its own; with location still denied it keeps running and goes on to login.
        shadowOf(launcher).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertFalse(launcher.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void deniedStoragePermissionShowsTheRequestDialog() throws Exception {
        LauncherActivity launcher = launch(LauncherActivity.class);
        idle(100);
        answerPermissions(launcher, false);
        idle(100);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RequestPermissionDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
