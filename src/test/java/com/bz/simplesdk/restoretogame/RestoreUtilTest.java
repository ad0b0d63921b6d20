/*
 * Each test drives the restore SDK under Robolectric, mostly through the example game. setUpGame
 * prepares the app, then RestoreActivity is launched or RestoreUtil.staticRestore is called
 * directly. The results are read back from the save files on disk and from the values SharedUtil
 * stores. Tests that launch more than once rely on those stored values persisting from one launch
 * to the next within the same test.
 */
package com.bz.simplesdk.restoretogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.example.game.ExampleGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Jobs 2, 3 and 5: the start count, the version rule and RestoreUtil.staticRestore. */
@RunWith(RobolectricTestRunner.class)
public class RestoreUtilTest {

    @Test
    public void targetStartCountTwoRestoresOnTheSecondLaunch() throws Exception {
        Application app = ExampleGame.setUpGame(2);
        File save = ExampleGame.saves(app)[0];

        // With a target of two, the first launch only counts itself, starts the game activity and
        // finishes without writing the save.
        RestoreActivity first = ExampleGame.launchRestore();
        assertFalse(save.exists());
        assertEquals(ExampleGame.GAME_ACTIVITY, shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // The second launch reaches the target, so the save is written and the stored count reads
        // 2.
        ExampleGame.launchRestore();
        assertTrue(save.isFile());
        assertEquals(Integer.valueOf(2), new SharedUtil(app).getStartCount());
    }

    @Test
    public void raisedVersionCodeRestoresAgain() throws Exception {
        Application app = ExampleGame.setUpGame(1);
        ExampleGame.launchRestore();
        File save = ExampleGame.saves(app)[1];
        // The restored save is removed so that only a fresh restore can bring it back.
        assertTrue(save.delete());

        // The stored version code is 1 after the first launch; raising the installed code to 2
        // makes the next launch restore again and store the new code.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        ExampleGame.launchRestore();
        assertTrue(save.isFile());
        assertEquals(Integer.valueOf(2), new SharedUtil(app).getVersionCode());
    }

    @Test
    public void missingMetaDataFailsTheLaunch() throws Exception {
        // Without setUpGame the meta-data is absent, so the launch shows the failure toast and
        // starts no activity.
        RestoreActivity activity = ExampleGame.launchRestore();
        assertEquals(Config.failedText, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void staticRestoreRestoresOnAPlainContext() throws Exception {
        Application app = ExampleGame.setUpGame(1);
        RestoreUtil.staticRestore(app.getApplicationContext());

        for (File save : ExampleGame.saves(app)) {
            assertTrue(save.getPath(), save.isFile());
        }
        SharedUtil shared = new SharedUtil(app);
        assertTrue(shared.getRestoreFlag());
        assertEquals(Integer.valueOf(1), shared.getVersionCode());
        assertEquals(Integer.valueOf(1), shared.getStartCount());
    }

    @Test
    public void entryLeavingItsFolderIsNotWritten() throws Exception {
        Application app = ExampleGame.setUpGame(1);
        File dataDir = app.getFilesDir().getParentFile();
        String internal = new CommonUtil(app).getDirSelfInternal();
        // One entry climbs out of the internal folder with "..", the other stays inside; only the
        // inner one may land in the data directory, and the restore flag is still set.
        File apk = TestApk.write(app.getCacheDir(), internal + "/../escaped.sav", internal + "/inside.sav");

        RestoreUtil.staticRestore(TestApk.withApk(app, apk));
        assertTrue(new File(dataDir, "inside.sav").isFile());
        assertFalse(new File(dataDir.getParentFile(), "escaped.sav").exists());
        assertTrue(new SharedUtil(app).getRestoreFlag());
    }

    @Test
    public void startCountStopsAtBothEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Counts already at the int limits must stay there instead of wrapping around.
        RestoreUtil restoreUtil = new RestoreUtil(app, null);
        SharedUtil shared = new SharedUtil(app);

        shared.setStartCount(Integer.MAX_VALUE);
        restoreUtil.addStartCount();
        assertEquals(Integer.valueOf(Integer.MAX_VALUE), shared.getStartCount());
        shared.setStartCount(Integer.MIN_VALUE);
        restoreUtil.subStartCount();
        assertEquals(Integer.valueOf(Integer.MIN_VALUE), shared.getStartCount());
    }
}
