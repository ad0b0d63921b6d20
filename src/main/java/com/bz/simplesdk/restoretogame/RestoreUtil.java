/*
 * Restores files bundled inside the app's own installed package into the app's storage
 * directories, gated by a persisted launch counter and a restore-finished flag. staticRestore
 * builds an instance with no handler and runs the gates in order: bump the launch count, possibly
 * clear the finished flag after a version upgrade, stop if already restored, stop until the launch
 * count reaches its target, stop if required files are missing, then restore. doRestore walks
 * every zip entry of the package, maps entries under four known prefixes onto real output
 * directories, and writes each one through createDirs and fileWrite, which can report progress to
 * a Handler. Fields are read through static accessors that check a flag kept in another class
 * before returning the value.
 */
package com.bz.simplesdk.restoretogame;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Holds the context and optional handler plus three helpers built from that context; the
 * constructor wires them and the instance methods share them for counters, flags, paths and
 * permissions.
 */
public class RestoreUtil {
    private final Context context;
    private final CommonUtil commonUtil;
    private final PermissionsUtil permissionsUtil;
    private final SharedUtil sharedUtil;
    private final Handler handler;

    //恢复
    public static synchronized void staticRestore(Context context) {
        try {
            RestoreUtil restoreUtil = new RestoreUtil(context, null);
            RestoreHelper.addStartCount(restoreUtil);  //准备数据
            if (RestoreHelper.isResetRestoreFinish(restoreUtil)) { ///如果需要恢复
                // resetRestore runs before the already-restored gate, so it can run even when the
                // method then returns early.
                StatusChecker.resetRestore(restoreUtil);
                StringHelper.log(SafeCallWrapper.getStdOut(), SafeCallWrapper.decodeString(getEncodedShorts(), 83, 8, 2271));
            }
            // The checks that follow each log a message from the string table and return, so they
            // run strictly in order and later steps only run once earlier ones pass.
            if (SafeCallWrapper.isAlreadyRestored(restoreUtil)) {  //是否已经恢复过了
                StringHelper.log(SafeCallWrapper.getStdOut(), RestoreHelper.decodeString(getEncodedShorts(), 91, 10, 1830));
                return;
            }
            if (!RestoreHelper.isTargetStartCount(restoreUtil)) {
                StringHelper.log(SafeCallWrapper.getStdOut(), SafeCallWrapper.decodeString(getEncodedShorts(), 101, 10, 789));
                return;
            }
            if (!StringHelper.hasRequiredFiles(restoreUtil)) {  //是否可以恢复.
                StringHelper.log(SafeCallWrapper.getStdOut(), SafeCallWrapper.decodeString(getEncodedShorts(), 111, 10, 1568));
                return;
            }
            if (SafeCallWrapper.isGranted(restoreUtil)) {  //是否从归档包中恢复。
                StatusChecker.doRestore(restoreUtil);//从归档包恢复
            } else {
                StatusChecker.doRestore(restoreUtil);//直接恢复
            }
        } catch (Exception e) {
            StatusChecker.logError(e);
        }
    }

    public RestoreUtil(Context context, Handler handler) {
        // context must be assigned before the helpers are built, because contextOf reads
        // this.context; swapping these lines would pass null into each helper constructor.
        this.context = context;
        this.handler = handler;
        this.commonUtil = new CommonUtil(contextOf(this));
        this.permissionsUtil = new PermissionsUtil(contextOf(this));
        this.sharedUtil = new SharedUtil(contextOf(this));
    }

    public CommonUtil getCommonUtil() {
        return commonUtilOf(this);
    }

    public PermissionsUtil getPermissionsUtil() {
        return permissionsUtilOf(this);
    }

    /**
     * Each tips method builds a toast from a segment of the string table; success and failure use
     * a long duration, the permission tip a short one.
     */
    public void tipsSuccess() {
        RestoreHelper.showToast(StringHelper.buildTips(contextOf(this), RestoreHelper.decodeString(getEncodedShorts(), 177, 16, 1109), Toast.LENGTH_LONG));
    }

    public void tipsFailed() {
        RestoreHelper.showToast(StringHelper.buildTips(contextOf(this), SafeCallWrapper.decodeString(getEncodedShorts(), 148, 12, 1132), Toast.LENGTH_LONG));
    }

    public void tipsPermission() {
        RestoreHelper.showToast(StringHelper.buildTips(contextOf(this), RestoreHelper.decodeString(getEncodedShorts(), 160, 17, 579), Toast.LENGTH_SHORT));
    }

    //startCount 次数加1
    public void addStartCount() throws Exception {
        // Saturates at Integer.MAX_VALUE instead of wrapping: a stored 5 becomes 6, while a stored
        // Integer.MAX_VALUE is saved back unchanged.
        Integer prevStartCount = StatusChecker.getStartCount(sharedUtilOf(this));
        Integer nextStartCount;
        if (StringHelper.toInt(prevStartCount) >= Integer.MAX_VALUE) {
            nextStartCount = prevStartCount;
        } else {
            nextStartCount = StatusChecker.boxValue(StringHelper.toInt(prevStartCount) + 1);
        }
        //保存.
        StringHelper.saveStartCount(sharedUtilOf(this), StringHelper.toInt(nextStartCount));
    }

    //startCount 次数减1
    public void subStartCount() throws Exception {
        // Mirror of addStartCount that saturates at Integer.MIN_VALUE: 3 becomes 2, and
        // Integer.MIN_VALUE is saved unchanged rather than wrapping to the maximum.
        int prevStartCount = StringHelper.toInt(StatusChecker.getStartCount(sharedUtilOf(this)));
        int nextStartCount;
        if (prevStartCount <= Integer.MIN_VALUE) {
            nextStartCount = prevStartCount;
        } else {
            nextStartCount = prevStartCount - 1;
        }
        //保存.
        StringHelper.saveStartCount(sharedUtilOf(this), nextStartCount);
    }

    //是否恢复完成
    public boolean isRestoreFinish() throws Exception {
        return RestoreHelper.isRestoreFinished(sharedUtilOf(this));
    }

    //设置恢复完成
    public void setRestoreFinish() throws Exception {
        // The version code is saved before the finished flag is set, so that when the flag is true
        // a version is on hand for isResetRestoreFinish to compare against; a null version code
        // throws before either value is written.
        Integer versionCode = RestoreHelper.getVersionCode(commonUtilOf(this));

        if (versionCode == null) {
            throw new RuntimeException(RestoreHelper.decodeString(getEncodedShorts(), 141, 7, 830));
        }

        //保存恢复完成时的 版本号
        SafeCallWrapper.saveVersionCode(sharedUtilOf(this), StringHelper.toInt(versionCode));
        //恢复完成.
        StatusChecker.setRestoreFinishFlag(sharedUtilOf(this), true);
    }

    //重置为恢复未完成
    public void resetRestoreFinish() throws Exception {
        StatusChecker.setRestoreFinishFlag(sharedUtilOf(this), false);
    }

    //是否需要重置为恢复未完成
    public boolean isResetRestoreFinish() throws Exception {
        //如果没有开启这个功能,则不需要重置.
        Boolean enableVersionCompare = StatusChecker.getEnableVersionCompare(commonUtilOf(this));

        if (enableVersionCompare == null) {
            throw new RuntimeException(RestoreHelper.decodeString(getEncodedShorts(), 131, 10, 1139));
        }
        if (!StatusChecker.isTrue(enableVersionCompare)) {
            return false;
        }
        Integer versionCode = RestoreHelper.getVersionCode(commonUtilOf(this));

        //取保存的版本号
        Integer saveVersionCode = SafeCallWrapper.getSaveVersionCode(sharedUtilOf(this));
        if (saveVersionCode == null) {  //如果没有保存的版本号,则不需要重置.
            return false;
        }
        //当前版本号 大于 保存的版本号时.
        return StringHelper.toInt(versionCode) > StringHelper.toInt(saveVersionCode);
    }

    //是否存在归档包
    public boolean hasArchive() throws Exception {
        return SafeCallWrapper.hasArchive(commonUtilOf(this));
    }

    //应用启动次数 >= targetStartCount 恢复点
    public boolean isTargetStartCount() throws Exception {
        // The restore point is inclusive: with a target of 3, the third counted launch passes, so
        // a count of 3 gives true and a count of 2 gives false.
        int startCount = StringHelper.toInt(StatusChecker.getStartCount(sharedUtilOf(this)));
        int targetStartCount = StringHelper.toInt(StringHelper.getTargetStartCount(commonUtilOf(this)));

        return startCount >= targetStartCount;
    }

    //检查权限
    public boolean checkPermission() {
        // The permission set checked depends on whether checkSdCardArchive reports a package
        // archive on the SD card; requestPermission passes the same argument so check and request
        // stay aligned.
        return StatusChecker.checkPermission(permissionsUtilOf(this), RestoreHelper.checkSdCardArchive(commonUtilOf(this)));
    }

    //申请权限
    public void requestPermission() {
        StatusChecker.requestPermission(permissionsUtilOf(this), RestoreHelper.checkSdCardArchive(commonUtilOf(this)));
    }

    //开始恢复
    public boolean doRestore() {
        try {
            // Reads the app's own installed package file as a zip; the restorable data is stored
            // as entries inside it.
            String packagePath = RestoreHelper.getPackageCodePath(contextOf(this));

            ZipFile zipFile = new ZipFile(packagePath);
            Enumeration<?> entries = StringHelper.entries(zipFile);

            //zip包内目录
            String selfExternalDataDir = RestoreHelper.getSelfExternalDataDir(commonUtilOf(this));
            String selfExternalObbDir = StatusChecker.getSelfExternalObbDir(commonUtilOf(this));
            String selfInternalDir = SafeCallWrapper.getSelfInternalDir(commonUtilOf(this));
            String selfSdCardDir = StatusChecker.getSdCardDir(commonUtilOf(this));

            //设置基础路径
            SafeCallWrapper.getExternalFilesDir(contextOf(this), StringHelper.getStorageRoot());

            //提前获取一次目录
            StatusChecker.getExternalObbDir(contextOf(this));
            RestoreHelper.getInternalDataDir(contextOf(this));

            //输出目录
            String outExternalDataDir = SafeCallWrapper.getAbsolutePath(RestoreHelper.getExternalDataDir(contextOf(this)));
            String outExternalObbDir = SafeCallWrapper.getAbsolutePath(StatusChecker.getExternalObbDir(contextOf(this)));
            String outInternalDir = SafeCallWrapper.getAbsolutePath(RestoreHelper.getInternalDataDir(contextOf(this)));
            String outSdCardDir = SafeCallWrapper.getAbsolutePath(StringHelper.getExternalStorageDir());

            //如果结尾有/,则删除
            if (StringHelper.endsWith(outExternalDataDir, SafeCallWrapper.separator())) {
                outExternalDataDir = StatusChecker.substring(outExternalDataDir, 0, SafeCallWrapper.length(outExternalDataDir) - 1);//去除末尾
            }
            if (StringHelper.endsWith(outExternalObbDir, SafeCallWrapper.separator())) {
                outExternalObbDir = StatusChecker.substring(outExternalObbDir, 0, SafeCallWrapper.length(outExternalObbDir) - 1);//去除末尾
            }
            if (StringHelper.endsWith(outInternalDir, SafeCallWrapper.separator())) {
                outInternalDir = StatusChecker.substring(outInternalDir, 0, SafeCallWrapper.length(outInternalDir) - 1);//去除末尾
            }
            if (StringHelper.endsWith(outSdCardDir, SafeCallWrapper.separator())) {
                outSdCardDir = StatusChecker.substring(outSdCardDir, 0, SafeCallWrapper.length(outSdCardDir) - 1);//去除末尾
            }

            while (StringHelper.hasMoreElements(entries)) {
                ZipEntry zipEntry = (ZipEntry) StatusChecker.nextEntry(entries);

                String name = RestoreHelper.getEntryName(zipEntry);

                //跳过这些目录
                if (StringHelper.isEqual(name, selfExternalDataDir)) continue;
                if (StringHelper.isEqual(name, selfExternalObbDir)) continue;
                if (StringHelper.isEqual(name, selfInternalDir)) continue;
                if (StringHelper.isEqual(name, selfSdCardDir)) continue;

                String fileOut = null;
                String outBaseDir = null;
                //找出对应的文件目录
                if (RestoreHelper.startsWith(name, selfExternalDataDir)) {
                    fileOut = StringHelper.replacePrefix(name, selfExternalDataDir, outExternalDataDir);
                    outBaseDir = outExternalDataDir;
                }
                if (RestoreHelper.startsWith(name, selfExternalObbDir)) {
                    fileOut = StringHelper.replacePrefix(name, selfExternalObbDir, outExternalObbDir);
                    outBaseDir = outExternalObbDir;
                }
                if (RestoreHelper.startsWith(name, selfInternalDir)) {
                    fileOut = StringHelper.replacePrefix(name, selfInternalDir, outInternalDir);
                    outBaseDir = outInternalDir;
                }
                if (RestoreHelper.startsWith(name, selfSdCardDir)) {
                    fileOut = StringHelper.replacePrefix(name, selfSdCardDir, outSdCardDir);
                    outBaseDir = outSdCardDir;
                }
                //跳过输出目录之外的路径
                if (fileOut != null && !isInsideDir(fileOut, outBaseDir)) {
                    continue;
                }
                if (fileOut != null) {
                    if (RestoreHelper.isDirectory(zipEntry)) {
                        callCreateDirs(this, new File(fileOut));
                    } else {
                        InputStream inputStream = SafeCallWrapper.getInputStream(zipFile, zipEntry);
                        // The stream for this entry is closed right after the write whether it
                        // succeeded or not; a failed write closes the zip and returns false at
                        // once, so later entries are not written and finishRestore is not reached.
                        boolean ret = callDoWriteFile(this, fileOut, inputStream);
                        RestoreHelper.closeStream(inputStream);
                        if (!ret) {
                            StatusChecker.closeZip(zipFile);
                            return false;
                        }
                    }
                }

            }

            StatusChecker.closeZip(zipFile);

            //恢复完成
            SafeCallWrapper.finishRestore(this);

            StringHelper.log(SafeCallWrapper.getStdOut(), SafeCallWrapper.decodeString(getEncodedShorts(), 121, 10, 1968));
            return true;
        } catch (Exception e) {
            StatusChecker.logError(e);
        }

        return false;
    }

    //路径是否位于目录之内
    private static boolean isInsideDir(String path, String baseDir) throws IOException {
        // Canonical paths resolve relative steps and links before comparing, and the prefix ends
        // with a separator so a sibling such as base plus extra letters is not treated as inside;
        // the base itself counts as inside.
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    //恢复进度
    private void restoreProgress(File outFile, int count, int progress) {
        // Progress messages need a handler; instances built by staticRestore pass null, so they
        // never send one.
        if (handlerOf(this) != null) {
            try {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                StatusChecker.putString(bundle, RestoreHelper.decodeString(getEncodedShorts(), 55, 9, 1909), SafeCallWrapper.getFilePath(outFile));
                SafeCallWrapper.putInt(bundle, SafeCallWrapper.decodeString(getEncodedShorts(), 64, 8, 375), count);
                SafeCallWrapper.putInt(bundle, SafeCallWrapper.decodeString(getEncodedShorts(), 72, 11, 846), progress);
                StatusChecker.setData(msg, bundle);
                // Receivers tell progress messages apart by this what value of 200; the bundle
                // holds the output path, the estimated total and the bytes written so far under
                // keys from the string table.
                msg.what = 200;   //200 进度

                RestoreHelper.sendMessage(handlerOf(this), msg);
            } catch (Exception e) {
                StatusChecker.logError(e);
            }
        }
    }

    //写入文件
    private boolean doWriteFile(String fileOut, InputStream inputStream) {
        try {
            File outFile = new File(fileOut);

            // The parent directory is created first because opening the output stream fails when
            // the parent is missing; false comes back only when either step reports failure.
            boolean ret = callCreateDirs(this, RestoreHelper.getParentFile(outFile));
            if (!ret) return false;  //目录创建失败

            ret = callFileWrite(this, outFile, inputStream);
            if (!ret) return false; //文件写入失败
        } catch (Exception e) {
            StatusChecker.logError(e);
        }
        return true;
    }

    private boolean createDirs(File drFile) {
        try {
            // Succeeds early when the directory already exists; otherwise tries mkdirs, then falls
            // back to building the path one level at a time through createDirFor, logging each
            // failed attempt.
            if (StringHelper.exists(drFile)) {
                return true;
            }
            boolean ret = SafeCallWrapper.mkdirs(drFile);
            // The exists check after mkdirs confirms the directory is really present before
            // reporting success.
            if (ret && StringHelper.exists(drFile)) {
                return true;
            }
            //如果创建失败了,则逐级再创建一次。
            StringHelper.log(SafeCallWrapper.getStdOut(), RestoreHelper.decodeString(getEncodedShorts(), 0, 20, 2535));

            RestoreHelper.createDirFor(this, drFile);

            if (StringHelper.exists(drFile)) {
                return true;
            }
            StringHelper.log(SafeCallWrapper.getStdOut(), RestoreHelper.decodeString(getEncodedShorts(), 20, 19, 1834));
        } catch (Exception e) {
            StringHelper.log(SafeCallWrapper.getStdOut(), SafeCallWrapper.toStr(StringHelper.append(StringHelper.append(new StringBuilder(), RestoreHelper.decodeString(getEncodedShorts(), 39, 8, 2422)), SafeCallWrapper.getAbsolutePath(drFile))));

            StatusChecker.logError(e);
        }
        // Reached after both creation attempts fail or after an exception, logging the absolute
        // path before returning false.
        StringHelper.log(SafeCallWrapper.getStdOut(), SafeCallWrapper.toStr(StringHelper.append(StringHelper.append(new StringBuilder(), RestoreHelper.decodeString(getEncodedShorts(), 47, 8, 894)), SafeCallWrapper.getAbsolutePath(drFile))));

        return false;
    }

    //创建一个目录
    public void createDir(File drFile) {
        // Works from the top down: ensures the parent exists first, then makes this single
        // directory, so a chain of missing ancestors is created outermost first.
        if (StringHelper.exists(drFile)) {
            return;
        }
        File dpFile = RestoreHelper.getParentFile(drFile); //获得父目录

        // A null parent means the path has no parent component, so only the directory itself is
        // made.
        if (dpFile != null && !StringHelper.exists(dpFile)) {
            RestoreHelper.createDirFor(this, dpFile);
        }
        StringHelper.makeDir(drFile);
    }

    //写入文件
    private boolean fileWrite(File outFile, InputStream inputStream) {
        int count = 0;
        int progress = 0;
        FileOutputStream fos = null;
        try {
            //数据总长度,并不准确
            count = StringHelper.available(inputStream);

            fos = new FileOutputStream(outFile);
            // Copies in chunks of up to 1 MiB, flushing and reporting progress after each chunk,
            // so a 3 MiB entry read in full chunks produces three progress messages.
            byte[] bytes = new byte[1024 * 1024];
            while (true) {
                int i = SafeCallWrapper.read(inputStream, bytes);
                // A read result of zero or less ends the copy, which also covers end of stream.
                if (i <= 0) {
                    break;
                }
                SafeCallWrapper.write(fos, bytes, 0, i);
                StringHelper.flush(fos);

                //进度
                progress += i;
                callRestoreProgress(this, outFile, count, progress);
            }
            SafeCallWrapper.closeStream(fos);

            return true;
        } catch (Exception e) {
            StatusChecker.logError(e);
            try {
                if (fos != null) SafeCallWrapper.closeStream(fos);
            } catch (Exception nested) {
                StatusChecker.logError(nested);
            }
        }
        // On failure the last reached progress is reported once more before returning false, so a
        // receiver still sees where the write stopped.
        callRestoreProgress(this, outFile, count, progress);

        return false;
    }

    /**
     * Each static accessor casts its argument to RestoreUtil and returns the field only when a
     * flag held in another class passes its check; otherwise it returns null, false or nothing
     * without touching the object.
     */
    public static PermissionsUtil permissionsUtilOf(Object obj) {
        if (StatusChecker.getFlag() <= 0) {
            return null;
        }
        return ((RestoreUtil) obj).permissionsUtil;
    }

    public static CommonUtil commonUtilOf(Object obj) {
        if (StatusChecker.getFlag() <= 0) {
            return null;
        }
        return ((RestoreUtil) obj).commonUtil;
    }

    public static short[] getEncodedShorts() {
        if (SafeCallWrapper.getFlag() <= 0) {
            return null;
        }
        return encodedShorts;
    }

    public static boolean callFileWrite(Object obj, Object obj2, Object obj3) {
        // Unlike most accessors, this gate proceeds only when the flag is negative; a zero or
        // positive flag returns false, which callers read as a failed write.
        if (BuildGateConfig.getFlag() >= 0) {
            return false;
        }
        return ((RestoreUtil) obj).fileWrite((File) obj2, (InputStream) obj3);
    }

    public static boolean callCreateDirs(Object obj, Object obj2) {
        if (SafeCallWrapper.getFlag() <= 0) {
            return false;
        }
        return ((RestoreUtil) obj).createDirs((File) obj2);
    }

    public static boolean callDoWriteFile(Object obj, Object obj2, Object obj3) {
        // Proceeds only on a negative flag, like callFileWrite; otherwise doRestore sees false and
        // stops the restore.
        if (RestoreHelper.getFlag() >= 0) {
            return false;
        }
        return ((RestoreUtil) obj).doWriteFile((String) obj2, (InputStream) obj3);
    }

    public static Context contextOf(Object obj) {
        // Proceeds only when the flag is zero or below; a positive flag yields a null context.
        if (BuildGateConfig.getFlag() > 0) {
            return null;
        }
        return ((RestoreUtil) obj).context;
    }

    /**
     * Uses the same gate as contextOf; when it blocks, no progress is reported and nothing is
     * returned.
     */
    public static void callRestoreProgress(Object obj, Object obj2, int i, int i2) {
        if (BuildGateConfig.getFlag() > 0) {
            return;
        }
        ((RestoreUtil) obj).restoreProgress((File) obj2, i, i2);
    }

    public static SharedUtil sharedUtilOf(Object obj) {
        if (StatusChecker.getFlag() <= 0) {
            return null;
        }
        return ((RestoreUtil) obj).sharedUtil;
    }

    public static Handler handlerOf(Object obj) {
        if (SafeCallWrapper.getFlag() <= 0) {
            return null;
        }
        return ((RestoreUtil) obj).handler;
    }

    // Encoded string table.
    private static final short[] encodedShorts = {
            18072, 31951, 2503, 2442, 2444, 2435, 2446, 2453, 2452, 2503, 23548, 22301, 20733, 30528, 32521, 22194,
            2525, 2503, 20694, -31550, 18517, 29186, 1802, 1863, 1857, 1870, 1859, 1880, 1802, 21809, 22992, 21631,
            31117, 29124, 22655, 1808, 1802, 24091, -30193, 23405, 22412, 32664, 22051, 22132, 22350, 2380, 2390, 20837,
            23940, 30096, 23595, 23119, -29093, 836, 862, 1811, 1820, 1817, 1808, 1834, 1819, 1812, 1816, 1808, 282, 278,
            271, 296, 260, 286, 269, 274, 808, 807, 800, 807, 829, 806, 785, 829, 807, 820, 811, -26350, 30641, 26813,
            20946, 21331, 27343, 24792, 22280, 23252, 31209, 26436, 24107, 23722, 25910, 1820, 1798, -30122, 18844, 28596,
            25628, 22376, 19768, 26676, 26213, 815, 821, -29083, 19887, 27265, 24873, 23928, 28227, 25511, 18646, 1562,
            1536, -29872, 18586, 26578, 24253, 26016, 21807, 1948, 1936, 18541, 23784, 29958, 26545, -30780, 22437, 30267,
            25439, 24458, 28583, 27764, 23460, 23874, -30378, -32631, 23721, 29046, 25618, 20681, 23055, -29157, 27220,
            26211, 24372, 27663, 25614, 23905, 23901, -30391, 1100, 1101, 1101, 1101, -30284, 25035, 19659, 22811, 21227,
            31202, 30277, 25856, -27629, 24590, -32066, 26912, 23675, 29162, 27771, 24652, 573, -29810, 21808, 29371,
            23296, 26155, 22117, 1141, -24831, 22324, 21349, 19038, 21403, 1141, 1140, 1140, 1140
    };
}
