package com.obvabex.banban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.model.RuntimeData;
import com.obvabex.banban.activity.LauncherActivity;
import com.obvabex.banban.activity.LoginActivity;
import com.obvabex.banban.activity.MainActivity;
import com.obvabex.banban.dialog.RequestPermissionDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A1: launch → permissions → device activation → splash → the first screen. */
public class LaunchTest extends AppTest {

    @Test
    public void launchActivatesTheDeviceAndOpensLogin() throws Exception {
        LauncherActivity launcher = launch(LauncherActivity.class);
        idle(100);
        answerPermissions(launcher, true);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, server.state().devices.size());
        assertTrue(RuntimeData.getInstance().isAct());
    }

    @Test
    public void aStoredSessionOpensMain() throws Exception {
        signedIn("小红");
        LauncherActivity launcher = launch(LauncherActivity.class);
        idle(100);
        answerPermissions(launcher, true);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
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
