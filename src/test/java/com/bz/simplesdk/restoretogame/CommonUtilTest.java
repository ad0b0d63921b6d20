/*
 * Checks CommonUtil's archive queries against the test app's own APK, for which every query must
 * be true, and against single-entry APKs built by TestApk. It then checks that the folder,
 * meta-data and preference names CommonUtil and SharedUtil use come from Config and from what
 * ExampleGame.setUpGame wrote.
 */
package com.bz.simplesdk.restoretogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.example.game.ExampleGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Jobs 6 and 7: the archive queries and Config's names. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Test
    public void archiveQueriesAnswerFromTheApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CommonUtil example = new CommonUtil(app);
        assertTrue(example.hasUserArchive());
        assertTrue(example.hasSdCardArchive());
        assertTrue(example.hasInternalArchive());
        assertTrue(example.hasExternalObbArchive());
        assertTrue(example.hasExternalDataArchive());

        // Each query looks in its own folder only.
        String[] dirs = TestApk.dirs(example);
        // Each pass packs one save into dirs[i] only; the answers must follow dirs' order, so only
        // the query where i == j may be true.
        for (int i = 0; i < dirs.length; i++) {
            CommonUtil one = new CommonUtil(TestApk.withApk(app, TestApk.write(app.getCacheDir(), dirs[i] + "/save.sav")));
            boolean[] answers = { one.hasInternalArchive(), one.hasExternalDataArchive(), one.hasExternalObbArchive(),
                    one.hasSdCardArchive() };
            for (int j = 0; j < answers.length; j++) {
                assertEquals(dirs[i] + " asked for " + dirs[j], i == j, answers[j]);
            }
        }
        // An entry outside every archive folder must not count as a user archive.
        assertFalse(new CommonUtil(TestApk.withApk(app, TestApk.write(app.getCacheDir(), "other/save.sav"))).hasUserArchive());
    }

    @Test
    public void configNamesAreTheOnesTheCodeUses() throws Exception {
        // 3 differs from the 1 other tests use, so the read-back shows this call's value.
        Application app = ExampleGame.setUpGame(3);
        CommonUtil names = new CommonUtil(app);
        assertEquals(ExampleGame.GAME_ACTIVITY, names.getSourceStartClass());
        assertEquals(Integer.valueOf(3), names.getTargetStartCount());
        assertTrue(names.enableVersionCompare());

        // Every archive folder is the main folder plus one Config name, joined with
        // File.separator.
        String main = names.getDirSelfMain();
        assertEquals(Config.dirRootName + File.separator + Config.dirMainName, main);
        assertEquals(main + File.separator + Config.dirInternalName, names.getDirSelfInternal());
        assertEquals(main + File.separator + Config.dirExternalDataName, names.getDirSelfExternalData());
        assertEquals(main + File.separator + Config.dirExternalObbName, names.getDirSelfExternalObb());
        assertEquals(main + File.separator + Config.dirSdCardName, names.getDirSelfSdCard());
        assertEquals(main + File.separator + Config.dirBinName, names.getDirBin());
        assertTrue(names.getFileSelfBackground().endsWith(File.separator + Config.fileBackgroundName));

        SharedUtil shared = new SharedUtil(app);
        shared.setRestoreFlag(true);
        shared.setStartCount(5);
        shared.setVersionCode(7);
        // Reading the raw preferences with defaults false and 0 shows SharedUtil wrote each key,
        // since true, 5 and 7 all differ from those defaults.
        SharedPreferences prefs = app.getSharedPreferences(Config.fileSharedName, Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean(Config.keyRestoreFlag, false));
        assertEquals(5, prefs.getInt(Config.keyStartCount, 0));
        assertEquals(7, prefs.getInt(Config.keyVersionCode, 0));
    }
}
