package com.example.game;

import com.bz.simplesdk.restoretogame.CommonUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The example game's packaging step, run by the build before aapt: lays out sample saves under the
 * four archive folders and the background image, with names taken from CommonUtil.
 * Arguments: the example folder, the assets folder to fill.
 */
public class ExamplePacker {

    // The sample saves, for the internal, external data, external obb and sdcard folders in turn
    public static final String[] SAVES = { "files/slot1/progress.sav", "files/options.cfg", "patch.obb", "GameSaves/profile.sav" };

    public static void main(String[] args) throws IOException {
        File assets = new File(args[1]);
        CommonUtil names = new CommonUtil(null);
        String[] dirs = { names.getDirSelfInternal(), names.getDirSelfExternalData(), names.getDirSelfExternalObb(),
                names.getDirSelfSdCard() };
        for (int i = 0; i < dirs.length; i++) {
            save(assets, dirs[i], SAVES[i]);
        }
        File background = new File(assets, names.getFileSelfBackground());
        background.getParentFile().mkdirs();
        Files.copy(new File(args[0], "background.png").toPath(), background.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    // The archive folders lie in the APK's assets folder, their first segment, which aapt -A fills.
    private static void save(File assets, String dir, String name) throws IOException {
        File file = new File(assets, dir.substring(dir.indexOf('/') + 1) + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content(name));
    }

    /** The content packed for the sample save of that name. */
    public static byte[] content(String name) {
        return ("sample save " + name + "\n").getBytes(StandardCharsets.UTF_8);
    }
}
