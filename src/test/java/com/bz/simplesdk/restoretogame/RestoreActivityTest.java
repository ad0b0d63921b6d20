/*
 * Launches RestoreActivity as the launcher would after ExampleGame.setUpGame(1) and checks the
 * whole outcome: the bytes of each restored save, SharedUtil's stored state, the toast, the intent
 * for the game, the progress dialog and the background. Two more cases cover a second launch,
 * which opens the game without writing saves again, and a blocked save folder, which ends in the
 * failure toast.
 */
package com.bz.simplesdk.restoretogame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;

import com.example.game.ExampleGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Job 1: the launch of RestoreActivity, from onCreate to the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class RestoreActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ExampleGame.setUpGame(1);
    }

    @Test
    public void launchRestoresEverySaveThenOpensTheGame() throws Exception {
        RestoreActivity activity = ExampleGame.launchRestore();

        File[] saves = ExampleGame.saves(app);
        for (int i = 0; i < saves.length; i++) {
            // Byte equality with what TestApk reads as packed for slot i shows each save came
            // through unchanged.
            assertArrayEquals(saves[i].getPath(), TestApk.packed(app, i), Files.readAllBytes(saves[i].toPath()));
        }
        SharedUtil shared = new SharedUtil(app);
        assertTrue(shared.getRestoreFlag());
        // The restore also records the version code, 1 for this app.
        assertEquals(Integer.valueOf(1), shared.getVersionCode());
        assertEquals(Config.successText, ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(app, ExampleGame.GAME_ACTIVITY), next.getComponent());
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertTrue(next.hasCategory(Intent.CATEGORY_LAUNCHER));
        // assertEquals on the flags means NEW_TASK is the only flag set on the launch intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertTrue(activity.isFinishing());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The background image sits on the first view added to the content frame.
        assertNotNull(content.getChildAt(0).getBackground());
    }

    @Test
    public void progressReachesTheDialogThenItIsDismissed() throws Exception {
        RestoreActivity activity = ExampleGame.launchRestore();

        // The last message 200 names the last file written: its size as max, the bytes as progress.
        ProgressDialog dialog = RestoreActivity.getProgressDialog(activity);
        // The title is taken as a path, so the dialog's last title must name a written file.
        File last = new File(shadowOf(dialog).getTitle().toString());
        assertTrue(last.isFile());
        assertEquals(last.length(), dialog.getMax());
        assertEquals(last.length(), dialog.getProgress());
        // The dialog is dismissed once the restore ends.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void secondLaunchOpensTheGameWithoutRestoringAgain() throws Exception {
        ExampleGame.launchRestore();
        File save = ExampleGame.saves(app)[0];
        // Deleting one save lets the second launch show whether it restored again.
        assertTrue(save.delete());

        RestoreActivity again = ExampleGame.launchRestore();
        // The save stays missing, so nothing was restored, yet the game still starts and the
        // activity finishes.
        assertFalse(save.exists());
        assertNotNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }

    @Test
    public void failedRestoreShowsTheFailureToastAndStays() throws Exception {
        // A file where a save's folder should be makes its write fail.
        Files.write(ExampleGame.saves(app)[3].getParentFile().toPath(), new byte[0]);

        // A toast stops runRestore, so the checks see the state right after the failure.
        RestoreActivity activity = ExampleGame.launchRestore();
        assertEquals(Config.failedText, ShadowToast.getTextOfLatestToast());
        assertFalse(new SharedUtil(app).getRestoreFlag());
        // The activity stays open after a failed restore.
        assertFalse(activity.isFinishing());
    }
}
