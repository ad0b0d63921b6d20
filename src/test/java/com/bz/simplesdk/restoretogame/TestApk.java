package com.bz.simplesdk.restoretogame;

import android.content.Context;
import android.content.ContextWrapper;

import com.example.game.ExamplePacker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Test data: the saves packed in the example APK, and other APKs handed to the SDK. */
final class TestApk {

    /** The archive folders, in the order of ExamplePacker.SAVES. */
    static String[] dirs(CommonUtil names) {
        return new String[] { names.getDirSelfInternal(), names.getDirSelfExternalData(), names.getDirSelfExternalObb(),
                names.getDirSelfSdCard() };
    }

    /** The packed content of the example save i. */
    static byte[] packed(Context app, int i) throws IOException {
        try (ZipFile apk = new ZipFile(app.getPackageResourcePath())) {
            return apk.getInputStream(apk.getEntry(dirs(new CommonUtil(app))[i] + "/" + ExamplePacker.SAVES[i])).readAllBytes();
        }
    }

    /** An APK holding the given entries, each with its own name as content. */
    static File write(File dir, String... entries) throws IOException {
        File apk = new File(dir, "game.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(entry.getBytes(StandardCharsets.UTF_8));
            }
        }
        return apk;
    }

    /** The app's context, whose APK is the given file. */
    static Context withApk(Context app, File apk) {
        return new ContextWrapper(app) {
            @Override
            public String getPackageResourcePath() {
                return apk.getPath();
            }
        };
    }
}
