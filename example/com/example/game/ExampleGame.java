package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import com.bz.simplesdk.restoretogame.Config;
import com.bz.simplesdk.restoretogame.RestoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/**
 * The example game under Robolectric: gives what the game's manifest and the device give, then
 * launches RestoreActivity as the launcher would and prints what the restore did.
 * Run: mvn -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    public static final String GAME_ACTIVITY = "com.example.game.GameActivity";

    @Test
    public void launch() throws Exception {
        Application app = setUpGame(1);
        RestoreActivity activity = launchRestore();
        File[] saves = saves(app);
        for (int i = 0; i < saves.length; i++) {
            boolean asPacked = saves[i].isFile()
                    && Arrays.equals(ExamplePacker.content(ExamplePacker.SAVES[i]), Files.readAllBytes(saves[i].toPath()));
            System.out.println("restored " + saves[i] + " (" + saves[i].length() + " bytes, " + (asPacked ? "as packed" : "NOT as packed") + ")");
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("started: " + (next == null ? "nothing" : next.getComponent().flattenToShortString()));
        System.out.println(activity.isFinishing() ? "finished" : "not finished");
    }

    /** Where the game looks for its saves: its data, Android/data and obb folders, the storage root. */
    public static File[] saves(Context app) {
        File[] roots = { app.getFilesDir().getParentFile(), app.getExternalCacheDir().getParentFile(), app.getObbDir(),
                Environment.getExternalStorageDirectory() };
        File[] saves = new File[roots.length];
        for (int i = 0; i < roots.length; i++) {
            saves[i] = new File(roots[i], ExamplePacker.SAVES[i]);
        }
        return saves;
    }

    /** The game's meta-data, and a device with shared storage and all-files access. */
    public static Application setUpGame(int targetStartCount) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Bundle metaData = new Bundle();
        metaData.putString(Config.meta_data_name_source_start_class, GAME_ACTIVITY);
        metaData.putInt(Config.meta_data_name_target_start_count, targetStartCount);
        metaData.putBoolean(Config.meta_data_name_enable_version_compare, true);
        info.applicationInfo.metaData = metaData;
        File storage = Files.createTempDirectory("storage").toFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.addExternalDir(storage.getPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // All-files access follows the permission, as on a device where the user grants it.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        return app;
    }

    /** Launches RestoreActivity as the launcher does and lets the restore run (see runRestore). */
    public static RestoreActivity launchRestore() throws InterruptedException {
        return runRestore(Robolectric.buildActivity(RestoreActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get());
    }

    /** Runs the main looper until the activity finishes, a toast shows or 5 s pass. */
    public static RestoreActivity runRestore(RestoreActivity activity) throws InterruptedException {
        int toasts = ShadowToast.shownToastCount();
        for (int i = 0; i < 100 && !activity.isFinishing() && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return activity;
    }
}
