/*
 * Checks the screen helpers under Robolectric: the window state after RestoreActivity launches,
 * and the UIUtil values derived from a configured device, including vendor and notch detection
 * switched on through shadowed system state.
 */
package com.bz.simplesdk.restoretogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.example.game.ExampleGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

/** Job 8: the screen helpers. */
@RunWith(RobolectricTestRunner.class)
public class UIUtilTest {

    @Test
    public void launchHidesTitleStatusBarAndBottomMenu() throws Exception {
        ExampleGame.setUpGame(2);
        // setup() runs the activity's creation, after which the title is gone, the window is
        // fullscreen and the navigation bar is hidden.
        Activity activity = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        Window window = activity.getWindow();
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        assertNotEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertNotEquals(0, window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-xxhdpi")
    public void screenValuesComeFromTheDevice() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(24 * 3, UIUtil.getStatusBarHeight(app), 0);
        assertEquals(2400, UIUtil.getScreenHeightInPx(app));
        assertEquals(2400, UIUtil.getRealHeight(app));
        assertEquals(100, UIUtil.px2dip(app, 300));

        assertFalse(UIUtil.isMiui());
        // The vendor check reads the manufacturer string, so changing it flips the result.
        ShadowBuild.setManufacturer("Xiaomi");
        assertTrue(UIUtil.isMiui());

        assertFalse(UIUtil.hasNotchAtOPPO(app));
        assertFalse(UIUtil.hasNotchScreen(activity));
        // Each notch check starts false and turns true once its system property or package manager
        // feature is set.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(UIUtil.hasNotchScreen(activity));
        shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(UIUtil.hasNotchAtOPPO(app));
    }
}
