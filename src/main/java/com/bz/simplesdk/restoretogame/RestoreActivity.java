/*
 * Runs a one-screen restore flow. onCreate builds the progress dialog and RestoreUtil, draws a
 * background image from assets, then checks whether a restore should run. UI work is routed
 * through the handler by message code: 100 opens the next activity; 99 shows success, dismisses
 * the dialog and moves on; 101 reports failure; 200 configures and shows the progress dialog. The
 * restore itself runs on a background thread that posts 99 or 101 when done. Missing permissions
 * pause the flow, which resumes from onRequestPermissionsResult or onActivityResult.
 */
package com.bz.simplesdk.restoretogame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import java.io.InputStream;

public class RestoreActivity extends Activity {
    /**
     * Created in init with this activity and its handler; the restore checks, the reset and the
     * restore itself are all passed this instance.
     */
    private RestoreUtil restoreUtil = null;
    private ProgressDialog progressDialog = null;
    /**
     * A no-argument Handler binds to the thread that builds the activity, so messages posted from
     * the restore thread are handled on that thread.
     */
    private Handler handler = new Handler() {
        // Encoded string data used by this handler
        private final short[] handlerStrings = new short[] { 1689, 1685, 1676, 1707, 1671, 1693, 1678, 1681, 1872, 1887, 1882, 1875, 1897, 1880, 1879, 1883, 1875, 3196, 3187, 3188, 3187, 3177, 3186, 3141, 3177, 3187, 3168, 3199 };

        @Override
        public void handleMessage(Message msg) {
            int msgID = StatusChecker.getWhat(msg);
            switch (msgID) {
                // 100 is posted when a restore is not needed: already restored, start count not at
                // target, or required files missing.
                case 100: {
                    openNextActivity(getActivity());
                    break;
                }
                // 101 comes from a failed restore or an exception during setup; no next activity
                // is opened here.
                case 101: {
                    StatusChecker.reportFailure(getActivityRestoreUtil(getActivity()));
                    break;
                }
                // 99 comes from the restore thread on success; the tip is shown before the dialog
                // is dismissed and the next activity is started.
                case 99: {
                    SafeCallWrapper.tipsSuccess(getActivityRestoreUtil(getActivity()));
                    StringHelper.dismissDialog(getActivityProgressDialog(getActivity()));
                    openNextActivity(getActivity());
                    break;
                }
                // The sender puts the file, its size and the bytes written into the Bundle. The
                // dialog is made non-cancelable before it is shown.
                case 200: {
                    Bundle b = RestoreHelper.getMessageData(msg);
                    // Each Bundle key is decoded from its own slice of handlerStrings, given by an
                    // offset and a length.
                    String title = StatusChecker.getBundleString(b, RestoreHelper.decodeString(getHandlerStrings(), 8, 9, 1846));
                    SafeCallWrapper.setTitle(getActivityProgressDialog(getActivity()), title);
                    int max = StatusChecker.getBundleInt(b, SafeCallWrapper.decodeString(getHandlerStrings(), 0, 8, 1780));
                    SafeCallWrapper.setProgressMax(getActivityProgressDialog(getActivity()), max);
                    StatusChecker.setCancelable(getActivityProgressDialog(getActivity()), false);
                    StringHelper.setProgressStyle(getActivityProgressDialog(getActivity()), ProgressDialog.STYLE_HORIZONTAL);
                    int progress = StatusChecker.getBundleInt(b, SafeCallWrapper.decodeString(getHandlerStrings(), 17, 11, 3098));
                    RestoreHelper.setProgress(getActivityProgressDialog(getActivity()), progress);
                    StringHelper.showDialog(getActivityProgressDialog(getActivity()));
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }

        // Moves on only when BuildGateConfig.getGate() is negative; otherwise the message has no
        // effect.
        private void openNextActivity(RestoreActivity activity) {
            if (BuildGateConfig.getGate() < 0) {
                callNextActivity(activity);
            }
        }

        // Returns the outer activity when the gate is zero or below, and null otherwise.
        private RestoreActivity getActivity() {
            return BuildGateConfig.getGate() <= 0 ? RestoreActivity.this : null;
        }

        private short[] getHandlerStrings() {
            return StatusChecker.getLevel() >= 0 ? handlerStrings : null;
        }

        private ProgressDialog getActivityProgressDialog(RestoreActivity activity) {
            return RestoreHelper.getState() <= 0 ? getProgressDialog(activity) : null;
        }

        private RestoreUtil getActivityRestoreUtil(RestoreActivity activity) {
            return BuildGateConfig.getGate() <= 0 ? getRestoreUtil(activity) : null;
        }
    };

    // Encoded string data used by this activity
    private static final short[] encodedStrings = new short[] { -25927, 29722, 27414, 21113, 20728, 26980, 25459, 21667, 24118, 32011, 25510, 23241, 22600, 25044, 1022, 996, -29004, 19838, 28657, 25689, 22317, 19837, 26737, 26144, 874, 880, -29152, 19946, 26654, 25526, 24551, 27868, 24888, 19017, 1157, 1183, -30257, 18949, 28269, 26053, -30409, 21333, 25999, -27492, 758, 748, 30719, -30405, 2869, 2870, 2868, 2876, 2864, 2853, 2872, 2850, 2873, 2867, 2937, 2855, 2873, 2864, 465, 459 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before setBackground and doRestoreWork, because both read restoreUtil. Any
        // exception in this sequence is logged and turned into a 101 message.
        super.onCreate(savedInstanceState);
        try {
            StringHelper.prepare(this);
            callInit(this);
            callSetBackground(this);
            callDoRestoreWork(this);
        } catch (Exception e) {
            StatusChecker.logError(e);
            StringHelper.sendMessage(getHandler(this), 101);
        }
    }

    /**
     * Dialog and RestoreUtil are created only if absent, so a repeated call keeps the existing
     * objects. The start count is still incremented on each call.
     */
    private void init() throws Exception {
        if (getProgressDialog(this) == null) {
            progressDialog = new ProgressDialog(this);
        }
        if (getRestoreUtil(this) == null) {
            restoreUtil = new RestoreUtil(this, getHandler(this));
        }
        RestoreHelper.addStartCount(getRestoreUtil(this));
    }

    /**
     * A failure here is caught and only logged, so onCreate still goes on to doRestoreWork with no
     * background set.
     */
    private void setBackground() {
        try {
            RelativeLayout rl = new RelativeLayout(this);
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            InputStream file = StringHelper.openAsset(RestoreHelper.getAssets(this), RestoreHelper.getFileSelfBackground(StringHelper.getCommonUtil(getRestoreUtil(this))));
            Drawable background = SafeCallWrapper.loadDrawable(file, RestoreHelper.decodeString(getEncodedStrings(), 48, 14, 2903));
            SafeCallWrapper.setBackgroundDrawable(rl, background);
            RestoreHelper.addContentView(this, rl, layoutParam);
        } catch (Exception e) {
            StatusChecker.logError(e);
        }
    }

    /**
     * Finishing after the start means back does not return to this screen. If the start throws,
     * the error is only logged and this activity stays open.
     */
    private void nextActivity() {
        try {
            String className = StringHelper.getSourceStartClass(StringHelper.getCommonUtil(getRestoreUtil(this)));
            StatusChecker.startActivity(StringHelper.getCommonUtil(getRestoreUtil(this)), className);
            RestoreHelper.finishActivity(this);
        } catch (Exception e) {
            StatusChecker.logError(e);
        }
    }

    /**
     * A pending reset is applied first, so the already-restored check sees the reset state. Each
     * of the next three checks posts 100 after 50 ms and returns without restoring.
     */
    private void doRestoreWork() {
        try {
            if (RestoreHelper.isResetRestoreFinish(getRestoreUtil(this))) {
                StatusChecker.resetRestore(getRestoreUtil(this));
                StringHelper.log(SafeCallWrapper.getStdOut(), RestoreHelper.decodeString(getEncodedStrings(), 0, 8, 2932));
            }
            if (SafeCallWrapper.isAlreadyRestored(getRestoreUtil(this))) {
                SafeCallWrapper.sendDelayed(getHandler(this), 100, 50L);
                StringHelper.log(SafeCallWrapper.getStdOut(), RestoreHelper.decodeString(getEncodedStrings(), 8, 10, 964));
                return;
            }
            if (!RestoreHelper.isTargetStartCount(getRestoreUtil(this))) {
                SafeCallWrapper.sendDelayed(getHandler(this), 100, 50L);
                StringHelper.log(SafeCallWrapper.getStdOut(), SafeCallWrapper.decodeString(getEncodedStrings(), 18, 10, 848));
                return;
            }
            if (!StringHelper.hasRequiredFiles(getRestoreUtil(this))) {
                SafeCallWrapper.sendDelayed(getHandler(this), 100, 50L);
                StringHelper.log(SafeCallWrapper.getStdOut(), RestoreHelper.decodeString(getEncodedStrings(), 28, 10, 1215));
                return;
            }
            // Without permission, a request is issued and the method returns. It is re-entered
            // from onRequestPermissionsResult or onActivityResult.
            if (!SafeCallWrapper.isGranted(getRestoreUtil(this))) {
                StringHelper.requestPermission(getRestoreUtil(this));
                StringHelper.log(SafeCallWrapper.getStdOut(), SafeCallWrapper.decodeString(getEncodedStrings(), 38, 10, 716));
                return;
            }
            // The restore runs off the UI thread. The runnable reaches the activity's handler to
            // post 99 on success or 101 on failure, each after 50 ms.
            RestoreHelper.startThread(new Thread(new Runnable() {
                // Encoded string data used by this task
                private final short[] taskStrings = new short[] { 26183, -31467, 17987, 18092, 28615, 18000, 2204, 2182, -26260, 28056 };

                @Override
                public void run() {
                    StringHelper.log(SafeCallWrapper.getStdOut(), SafeCallWrapper.decodeString(getTaskStrings(), 0, 10, 2214));
                    if (StatusChecker.doRestore(getActivityRestoreUtil(getActivity()))) {
                        SafeCallWrapper.sendDelayed(getActivityHandler(getActivity()), 99, 50L);
                    } else {
                        SafeCallWrapper.sendDelayed(getActivityHandler(getActivity()), 101, 50L);
                    }
                }

                private RestoreActivity getActivity() {
                    return BuildGateConfig.getGate() <= 0 ? RestoreActivity.this : null;
                }

                private RestoreUtil getActivityRestoreUtil(RestoreActivity activity) {
                    return BuildGateConfig.getGate() <= 0 ? getRestoreUtil(activity) : null;
                }

                private short[] getTaskStrings() {
                    return SafeCallWrapper.getDepth() > 0 ? taskStrings : null;
                }

                private Handler getActivityHandler(RestoreActivity activity) {
                    return BuildGateConfig.getGate() <= 0 ? getHandler(activity) : null;
                }
            }));
        } catch (Exception e) {
            // Only exceptions from the checks or the thread start land here; exceptions inside
            // run() are not caught by this block.
            StatusChecker.logError(e);
            StringHelper.sendMessage(getHandler(this), 101);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes go to the base class. Within this request, the first
        // denial re-requests and stops. Restore work is retried only when no entry is denied,
        // which includes an empty result list.
        if (requestCode != RestoreHelper.getRequestCode(StatusChecker.permissionsUtil(getRestoreUtil(this)))) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                StringHelper.requestPermission(getRestoreUtil(this));
                return;
            }
            // Each granted permission is logged with a decoded suffix and its result code.
            StringBuilder sb = StringHelper.append(StringHelper.append(new StringBuilder(), permissions[i]), SafeCallWrapper.decodeString(getEncodedStrings(), 62, 2, 491));
            StringHelper.log(SafeCallWrapper.getStdOut(), SafeCallWrapper.toStr(RestoreHelper.appendInt(sb, grantResults[i])));
        }
        callDoRestoreWork(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the return from the settings screen. If permission is still missing, a tip is
        // shown and the request repeats; otherwise restore work resumes.
        if (requestCode != SafeCallWrapper.getRequestSettingsCode(StatusChecker.permissionsUtil(getRestoreUtil(this)))) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (!SafeCallWrapper.isGranted(getRestoreUtil(this))) {
            SafeCallWrapper.tipsPermission(getRestoreUtil(this));
            StringHelper.requestPermission(getRestoreUtil(this));
            return;
        }
        callDoRestoreWork(this);
    }

    /**
     * The static accessors take Object and cast it to RestoreActivity, so passing any other type
     * throws ClassCastException. This one returns restoreUtil only when RestoreHelper.getState()
     * is zero or below.
     */
    public static RestoreUtil getRestoreUtil(Object obj) {
        int state = RestoreHelper.getState();
        if (state <= 0) return ((RestoreActivity)obj).restoreUtil;
        return null;
    }
    public static void callSetBackground(Object obj) {
        if (BuildGateConfig.getGate() > 0) {
            return;
        } else {
            ((RestoreActivity)obj).setBackground();
        }
        return;
    }
    public static ProgressDialog getProgressDialog(Object obj) {
        int level = StatusChecker.getLevel();
        // Requires a positive level, while the handler's getHandlerStrings also accepts zero.
        if (level > 0) return ((RestoreActivity)obj).progressDialog;
        return null;
    }
    public static void callNextActivity(Object obj) {
        if (RestoreHelper.getState() > 0) {
            return;
        } else {
            ((RestoreActivity)obj).nextActivity();
        }
        return;
    }
    public static Handler getHandler(Object obj) {
        int level = StatusChecker.getLevel();
        if (level > 0) return ((RestoreActivity)obj).handler;
        return null;
    }
    public static void callDoRestoreWork(Object obj) {
        int st = RestoreHelper.getState();
        // doRestoreWork runs only when the state is negative. A state of zero or above returns
        // without action.
        if (st >= 0) {
            if (st > 0) return;
        } else {
            ((RestoreActivity)obj).doRestoreWork();
        }
        return;
    }
    public static void callInit(Object obj) {
        // Skips init when SafeCallWrapper.getDepth() is zero or below. Otherwise any Throwable
        // from init is rethrown unchanged, so onCreate's catch receives the original exception.
        if (SafeCallWrapper.getDepth() <= 0) {
            return;
        } else {
            try {
                ((RestoreActivity)obj).init();
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }
    }
    public static short[] getEncodedStrings() {
        int level = StatusChecker.getLevel();
        if (level > 0) return encodedStrings;
        return null;
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, and the erased cast lets the
        // original throwable propagate as it is. The RuntimeException return type lets callers
        // write throw rethrow(...) to end the path.
        throw (T) thrown;
    }
}
