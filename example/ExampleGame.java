import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.bz.simplesdk.restoretogame.Config;
import com.bz.simplesdk.restoretogame.RestoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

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
        ActivityController<RestoreActivity> launch = Robolectric.buildActivity(RestoreActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        RestoreActivity activity = launch.get();
        runUntilFinished(activity);

        File[] roots = { app.getFilesDir().getParentFile(), app.getExternalCacheDir().getParentFile(), app.getObbDir(),
                Environment.getExternalStorageDirectory() };
        for (int i = 0; i < roots.length; i++) {
            File save = new File(roots[i], ExamplePacker.SAVES[i]);
            System.out.println("restored " + save + " (" + (save.isFile() ? save.length() + " bytes" : "missing") + ")");
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("started: " + (next == null ? "nothing" : next.getComponent().flattenToShortString()));
        System.out.println(activity.isFinishing() ? "finished" : "not finished");
    }

    /** The game's meta-data and versionCode, a device with shared storage and all-files access. */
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
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        return app;
    }

    /** Lets the main looper run until the activity finishes or about five seconds pass. */
    public static void runUntilFinished(RestoreActivity activity) throws InterruptedException {
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
