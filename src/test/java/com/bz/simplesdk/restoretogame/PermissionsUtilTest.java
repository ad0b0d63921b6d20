/*
 * Drives RestoreActivity with all-files access denied and follows each way back: a settings
 * result, a permission result, or a retry. Every test starts from setUpGame and then revokes
 * MANAGE_EXTERNAL_STORAGE, so the activity's first step is the settings page, and the
 * shared-storage save shows whether the restore ran. The last two tests use PermissionsUtil
 * directly on a plain Activity.
 */
package com.bz.simplesdk.restoretogame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.example.game.ExampleGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 4: storage permissions, asked by RestoreActivity through PermissionsUtil. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsUtilTest {

    private Application app;
    private File save;

    @Before
    public void setUp() throws Exception {
        // setUpGame grants the permission; denying it afterwards keeps the meta-data and storage
        // but turns access off.
        app = ExampleGame.setUpGame(1);
        // Index 3 is the save under the shared-storage root, the folder that needs this
        // permission.
        save = ExampleGame.saves(app)[3];
        shadowOf(app).denyPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    /** Launches without all-files access: the chain stops at the settings page it opens. */
    private ShadowActivity.IntentForResult launchToSettings(RestoreActivity activity) {
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(new PermissionsUtil(app).REQUEST_SETTINGS_ACTION, settings.requestCode);
        // The data URI has the form package:<name>, so its scheme-specific part is the package
        // name alone.
        assertEquals(app.getPackageName(), settings.intent.getData().getSchemeSpecificPart());
        // Nothing may be restored before access is given.
        assertFalse(save.exists());
        return settings;
    }

    @Test
    public void accessGrantedInSettingsRunsTheRestore() throws Exception {
        RestoreActivity activity = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        ShadowActivity.IntentForResult settings = launchToSettings(activity);

        // The grant comes before the result, as when the user turns access on in settings.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        // runRestore idles the main looper so the work started by the result can finish.
        ExampleGame.runRestore(activity);
        assertTrue(save.isFile());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromSettingsWithoutAccessTellsAndAsksAgain() throws Exception {
        RestoreActivity activity = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        ShadowActivity.IntentForResult settings = launchToSettings(activity);

        // Cancelled with access still off: the tips toast shows and the settings page opens a
        // second time, which the second launchToSettings checks.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Config.permissionTipsText, ShadowToast.getTextOfLatestToast());
        launchToSettings(activity);
    }

    @Test
    public void permissionResultsAskAgainOnDenialAndRestoreWhenGranted() throws Exception {
        RestoreActivity activity = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        launchToSettings(activity);
        int code = new PermissionsUtil(app).REQUEST_STORAGE_RESULT;
        String[] asked = { Manifest.permission.MANAGE_EXTERNAL_STORAGE };

        // A denied result leads back to settings.
        activity.onRequestPermissionsResult(code, asked, new int[] { PackageManager.PERMISSION_DENIED });
        launchToSettings(activity);

        shadowOf(app).grantPermissions(asked);
        // A granted result, with the permission really granted, starts the restore.
        activity.onRequestPermissionsResult(code, asked, new int[] { PackageManager.PERMISSION_GRANTED });
        ExampleGame.runRestore(activity);
        assertTrue(save.isFile());
    }

    @Test
    public void runtimePermissionsAreCheckedAndRequested() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionsUtil permissionsUtil = new PermissionsUtil(activity);
        shadowOf(app).denyPermissions(permissionsUtil.permissions);
        // check(false) reports false while these permissions are denied and true once they are
        // granted.
        assertFalse(permissionsUtil.check(false));

        permissionsUtil.request(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request must carry REQUEST_STORAGE_RESULT, the code the activity test above passes
        // back, and exactly the array the class holds.
        assertEquals(permissionsUtil.REQUEST_STORAGE_RESULT, request.requestCode);
        assertArrayEquals(permissionsUtil.permissions, request.requestedPermissions);

        shadowOf(app).grantPermissions(permissionsUtil.permissions);
        assertTrue(permissionsUtil.check(false));
    }

    @Test
    public void ordinaryStorageIsNoVirtualEnvironment() {
        // Storage as Robolectric sets it up must not count as a virtual environment.
        assertFalse(new PermissionsUtil(app).isVirtualEnvironment());
    }
}
