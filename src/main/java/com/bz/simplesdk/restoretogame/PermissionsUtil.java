/*
 * Checks and requests storage access and detects sandboxed environments for the restore flow. The
 * constructor decodes permission names and path markers from the shared short table, then picks
 * the permission set for the running SDK level. check and request either go through all-files
 * access (API 30+, when their flag is set) or through runtime permissions. jumpSettingsAction
 * opens the settings screen, and isVirtualEnvironment compares the external cache path with the
 * decoded markers. Every field is read through the static accessors at the bottom, and each
 * accessor returns its value only when a guard comparison holds.
 */
package com.bz.simplesdk.restoretogame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.Iterator;
import java.util.LinkedList;

public class PermissionsUtil {

    //本类中所有字符串的编码数据
    private static final short[] encodedStrings = {678, 681, 675, 693, 680, 686, 675, 745, 695, 674, 693, 682, 686, 692, 692,
            686, 680, 681, 745, 661, 642, 646, 643, 664, 642, 671, 659, 642, 661, 649, 646, 651, 664, 660, 659, 648,
            661, 646, 640, 642, 2643, 2652, 2646, 2624, 2653, 2651, 2646, 2588, 2626, 2647, 2624, 2655, 2651, 2625,
            2625, 2651, 2653, 2652, 2588, 2661, 2656, 2683, 2662, 2679, 2669, 2679, 2666, 2662, 2679, 2656, 2684, 2675,
            2686, 2669, 2657, 2662, 2685, 2656, 2675, 2677, 2679, 1287, 1288, 1282, 1300, 1289, 1295, 1282, 1352, 1302,
            1283, 1300, 1291, 1295, 1301, 1301, 1295, 1289, 1288, 1352, 1332, 1315, 1319, 1314, 1337, 1323, 1315, 1314,
            1327, 1319, 1337, 1327, 1323, 1319, 1313, 1315, 1333, 838, 841, 835, 853, 840, 846, 835, 777, 855, 834, 853,
            842, 846, 852, 852, 846, 840, 841, 777, 885, 866, 870, 867, 888, 874, 866, 867, 878, 870, 888, 881, 878,
            867, 866, 872, 1774, 1761, 1771, 1789, 1760, 1766, 1771, 1697, 1791, 1770, 1789, 1762, 1766, 1788, 1788,
            1766, 1760, 1761, 1697, 1757, 1738, 1742, 1739, 1744, 1730, 1738, 1739, 1734, 1742, 1744, 1742, 1754, 1739,
            1734, 1728, 398, 386, 384, 451, 414, 389, 396, 387, 410, 396, 387, 451, 411, 388, 415, 409, 408, 396, 385,
            2957, 2945, 2947, 3008, 2973, 2950, 2959, 2944, 2969, 2959, 2944, 3008, 2964, 2950, 2971, 2973, 2950, 2945,
            2971, 1608, 1604, 1606, 1541, 1630, 1627, 1612, 1610, 1615, 1610, 1631, 1610, 1541, 1630, 1627, 1564, 1564,
            1561, 1560, 582, 586, 584, 523, 592, 597, 578, 580, 577, 580, 593, 580, 523, 607, 589, 592, 598, 589, 586,
            592, 1287, 1291, 1289, 1354, 1297, 1300, 1283, 1285, 1280, 1285, 1296, 1285, 1354, 1286, 1310, 1298, 1293,
            1302, 1296, 1297, 1285, 1288, 894, 882, 880, 819, 878, 882, 878, 882, 880, 882, 889, 819, 891, 879, 888,
            888, 890, 892, 880, 888, 2210, 2222, 2220, 2287, 2226, 2222, 2226, 2222, 2220, 2222, 2213, 2287, 2235, 2217,
            2228, 2226, 2217, 2222, 2228, 2163, 2175, 2173, 2110, 2147, 2175, 2147, 2175, 2173, 2175, 2164, 2110, 2147,
            2144, 2161, 2163, 2165, -30362, 23519, 738, 760, -24808, 29071, 1883, 1857, 24897, 28260, -28388, 20631,
            21209, 22825, 29216, 32135, 28354, -24623, 2491, 2465, 28555, 24750, 21987, 26442, 29304, -29508, 24584,
            -28389, 1899, 1905, 1899, 1851, 1838, 1849, 1830, 1826, 1848, 1848, 1826, 1828, 1829, 1899, 1910, 1899,
            1391, 1341, 1322, 1339, 1391, 1394, 1391, 1256, 1273, 1275, 1267, 1273, 1279, 1277, 1186, 263, 264, 258,
            276, 265, 271, 258, 328, 277, 259, 274, 274, 271, 264, 257, 277, 328, 299, 295, 296, 295, 289, 291, 313,
            295, 310, 310, 313, 295, 298, 298, 313, 288, 303, 298, 291, 309, 313, 295, 293, 293, 291, 309, 309, 313,
            310, 291, 308, 299, 303, 309, 309, 303, 297, 296, 3311, 3296, 3306, 3324, 3297, 3303, 3306, 3232, 3325,
            3307, 3322, 3322, 3303, 3296, 3305, 3325, 3232, 3279, 3294, 3294, 3266, 3271, 3277, 3279, 3290, 3271, 3265,
            3264, 3281, 3274, 3275, 3290, 3279, 3271, 3266, 3293, 3281, 3293, 3275, 3290, 3290, 3271, 3264, 3273, 3293};

	//获取权限的上下文参数（需要在构造方法中传入Activity或FragmentActivity）
	private final Context context;
	/*
	 * 自定义请求码，用来标识权限请求和设置页跳转的回调
	 */
    public int REQUEST_STORAGE_RESULT = 10086;
    public int REQUEST_SETTINGS_ACTION = 10087;

    //用于检测虚拟环境的特征列表
    private final LinkedList<String> virtualList = new LinkedList<>();

    //读写权限
    private final String[] readAndWritePermissions =
	    {
            RestoreHelper.decodeString(getEncodedStrings(), 0, 40, 711),
            RestoreHelper.decodeString(getEncodedStrings(), 40, 41, 2610)
        };

	//高版本（SDK 32及以上）使用的媒体权限
	private final String[] mediaPermissions =
			{
					RestoreHelper.decodeString(getEncodedStrings(), 152, 35, 1679),
					RestoreHelper.decodeString(getEncodedStrings(), 81, 36, 1382),
					RestoreHelper.decodeString(getEncodedStrings(), 117, 35, 807)
			};

    /**
     * 当前系统版本需要申请的权限
     */
    public String[] permissions = null;

    /**
     * 判断系统版本是否不低于30
     */
    boolean isAndroidQ() {
		// Compares against R (API 30), so API 29 yields false even though the method name mentions
		// Q.
		return RestoreHelper.sdkInt() >= Build.VERSION_CODES.R;
	}

    /**
     * 判断包的文件存放权限
     */
    boolean hasExternalStorageManager() {

    	//因为Android target>=23需要在运行时申请读写权限
        if (RestoreHelper.sdkInt() >= Build.VERSION_CODES.R) {
            // From API 30 on, the answer depends only on all-files access; if that is missing,
            // control falls through to the final false.
            if (SafeCallWrapper.isExternalManager()) {
                return true;
            }
        } else {
            //这个数组你添加了同时也会被调用
            for (String permission : getReadAndWritePermissions(this)) {
                // Below API 30, every read/write permission must be granted; the first denied one
                // ends the loop with false.
                if (checkSelfPermission(getContext(this), permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 构造方法
     * 要想调起运行时权限请求，你的上下文只能是Activity或FragmentActivity
     * 并且需要你手动添加好权限请求！
     *
     * @param context 上下文参数
     */
    public PermissionsUtil(Context context) {
        // The context must be an Activity whenever request or jumpSettingsAction runs, because
        // both cast it to Activity.
        this.context = context;
		// The offset/length pairs here and in the field initializers tile the table without gaps:
		// 0+40=40, 40+41=81, 81+36=117, 117+35=152, 152+35=187, 187+19=206, and so on up to
		// 325+17=342. isVirtualEnvironment walks these eight entries in insertion order.
		SafeCallWrapper.addToList(getVirtualList(this), SafeCallWrapper.decodeString(getEncodedStrings(), 187, 19, 493));
		SafeCallWrapper.addToList(getVirtualList(this), SafeCallWrapper.decodeString(getEncodedStrings(), 206, 19, 3054));
		SafeCallWrapper.addToList(getVirtualList(this), SafeCallWrapper.decodeString(getEncodedStrings(), 225, 19, 1579));
		SafeCallWrapper.addToList(getVirtualList(this), RestoreHelper.decodeString(getEncodedStrings(), 244, 20, 549));
		SafeCallWrapper.addToList(getVirtualList(this), SafeCallWrapper.decodeString(getEncodedStrings(), 264, 22, 1380));
		SafeCallWrapper.addToList(getVirtualList(this), RestoreHelper.decodeString(getEncodedStrings(), 286, 20, 797));
		SafeCallWrapper.addToList(getVirtualList(this), SafeCallWrapper.decodeString(getEncodedStrings(), 306, 19, 2241));
		SafeCallWrapper.addToList(getVirtualList(this), RestoreHelper.decodeString(getEncodedStrings(), 325, 17, 2064));

		// Logs the SDK level and, on the next line, the hash of the package name to standard
		// output as diagnostics.
		StringHelper.log(SafeCallWrapper.getStdOut(), SafeCallWrapper.toStr(RestoreHelper.appendInt(StringHelper.append(new StringBuilder(), RestoreHelper.decodeString(getEncodedStrings(), 342, 4, 728)), RestoreHelper.sdkInt())));
		StringHelper.log(SafeCallWrapper.getStdOut(), SafeCallWrapper.toStr(RestoreHelper.appendInt(StringHelper.append(new StringBuilder(), RestoreHelper.decodeString(getEncodedStrings(), 346, 4, 1889)), SafeCallWrapper.hashCodeOf(SafeCallWrapper.getPackageName(context)))));

		//根据系统版本选择需要申请的权限
		if (RestoreHelper.sdkInt() >= Build.VERSION_CODES.S_V2) {
			permissions = getMediaPermissions(this);
		}else {
			permissions = getReadAndWritePermissions(this);
		}
    }

    /**
     * 返回判断true：有权限，false：没权限
     * @param oppo 为true且系统版本不低于30时，检查所有文件访问权限
     * @return
     */
    public boolean check(boolean oppo){
        // The all-files branch is taken only when both conditions hold; with oppo false on API
        // 30+, the runtime-permission loop runs instead.
        if (RestoreHelper.sdkInt() >= Build.VERSION_CODES.R && oppo)
        {
            StringHelper.log(SafeCallWrapper.getStdOut(), SafeCallWrapper.toStr(StringHelper.appendBoolean(StringHelper.append(new StringBuilder(), SafeCallWrapper.decodeString(getEncodedStrings(), 350, 12, 2433)), SafeCallWrapper.isExternalManager())));
            if (SafeCallWrapper.isExternalManager()) {
                return true;
            }
        }
        else{
            //只有在你需要的所有权限都拿到了才会返回true
            for (String permission : StringHelper.getPermissions(this)) {
                // Logs each permission together with its raw check result before that result is
                // tested.
                StringHelper.log(SafeCallWrapper.getStdOut(), SafeCallWrapper.toStr(RestoreHelper.appendInt(StringHelper.append(StringHelper.append(StringHelper.append(new StringBuilder(), SafeCallWrapper.decodeString(getEncodedStrings(), 362, 24, 1867)), permission), RestoreHelper.decodeString(getEncodedStrings(), 386, 7, 1359)), checkSelfPermission(getContext(this), permission))));
                if (checkSelfPermission(getContext(this), permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            // Reached when no permission was denied, which includes an empty permission array.
            return true;
        }
        // Reached only on API 30+ with oppo true and all-files access not yet granted.
        return false;
    }

    /**
     * 主动获取指定权限
     * @param oppo 为true且系统版本不低于30时，申请所有文件访问权限
     */
    public void request(boolean oppo){
        // Any failure, including the Activity cast below, is caught and logged, so callers never
        // see an exception.
        try {
            if (RestoreHelper.sdkInt() >= Build.VERSION_CODES.R && oppo) {
                //申请所有文件访问权限
                RestoreHelper.requestAllFilesAccess(this);
                // Returning here keeps the runtime permission dialog from being shown on top of
                // the all-files request.
                return;
            }
            //请求，上下文必须是Activity
            requestPermissions(
                    (Activity) getContext(this),
                    StringHelper.getPermissions(this),
                    RestoreHelper.getRequestCode(this)
            );

        }catch (final Exception e){
            try {
                StatusChecker.logError(e);
            }catch (Exception nested){
                // Logging the nested failure separately means an error raised while logging the
                // first one is not lost.
                StatusChecker.logError(nested);
            }
        }
    }

    /**
     * 跳转到系统设置页面申请存储权限
     */
    public void jumpSettingsAction(){
		// The decoded prefix is joined with the package name to build the data URI for both
		// settings intents.
		final String prefix = RestoreHelper.decodeString(getEncodedStrings(), 393, 8, 1176);
		// The inner if is the whole body of this if, so nothing happens below API 30, in a
		// detected virtual environment, or once all-files access is already held.
		if (RestoreHelper.sdkInt() >= Build.VERSION_CODES.R && !StatusChecker.isVirtual(this)) 
			if (!SafeCallWrapper.isExternalManager()){
    		//首先尝试直接跳转
    	    try {
				// The first attempt passes its action through the Intent constructor; its result
				// returns under the settings request code.
				final Intent intent = new Intent(SafeCallWrapper.decodeString(getEncodedStrings(), 401, 55, 358));
				final Uri uri = SafeCallWrapper.parseUri(SafeCallWrapper.toStr(StringHelper.append(StringHelper.append(new StringBuilder(), prefix), SafeCallWrapper.getPackageName(getContext(this)))));
				SafeCallWrapper.setData(intent, uri);
				RestoreHelper.startActivityForResult((Activity) getContext(this), intent, SafeCallWrapper.getRequestSettingsCode(this));
		    } catch (Exception e) {
		    	//跳转失败时改用另一个Intent重试
		    	StatusChecker.logError(e);
		            // The fallback builds the intent with a different decoded action but the same
		            // URI and request code.
		            final Intent intent = new Intent();
		    	SafeCallWrapper.setAction(intent, SafeCallWrapper.decodeString(getEncodedStrings(), 456, 45, 3214));
		    	SafeCallWrapper.setData(intent, SafeCallWrapper.parseUri(SafeCallWrapper.toStr(StringHelper.append(StringHelper.append(new StringBuilder(), prefix), SafeCallWrapper.getPackageName(getContext(this))))));
		    	RestoreHelper.startActivityForResult((Activity) getContext(this), intent, SafeCallWrapper.getRequestSettingsCode(this));
		    }
		}
    }

	//检测虚拟环境，返回值false真实环境，返回true是虚拟环境，或者有异常
	public boolean isVirtualEnvironment(){
		// Any exception, such as a missing external cache directory, is treated as a virtual
		// environment.
		try {
			String sdPath = SafeCallWrapper.canonicalPath(SafeCallWrapper.getAbsolutePath(RestoreHelper.getExternalCacheDir(getContext(this))));
			Iterator it = StringHelper.iterator(getVirtualList(this));
			while (StringHelper.hasNext(it)) {
				String virtualUnique = (String) StringHelper.next(it);
				// The first marker that matches the canonical cache path ends the search with
				// true.
				if (SafeCallWrapper.pathMatches(sdPath, virtualUnique)) {
					return true;
				}
			}
		} catch (Exception e) {
			StatusChecker.logError(e);
			return true;
		}
		// Only reached when no marker matched.
		return false;
	}

    /*
     * 统一所有与当前类中所有方法相关的变量调用，
     * 以及其他方法的调取统一在此处，方便管理！！！！
     */

    public static Context getContext(final Object object){
        // Returns the stored context only while RestoreHelper's guard value is negative; otherwise
        // it returns null.
        return RestoreHelper.guardValue() < 0 ? ((PermissionsUtil) object).context : null;
    }
    
    public static void requestPermissions( final Object activity, final Object permissions,final int REQUEST_STORAGE_RESULT){
    	// The runtime dialog is requested only while this guard value is zero or above; otherwise
    	// the call does nothing.
    	if (GuardedCallDispatcher.guardValue() >= 0) {
    		ActivityCompat.requestPermissions((Activity)activity, (String[])permissions, REQUEST_STORAGE_RESULT);
		}
    }

    //获取读写权限的数组
    public static String[] getReadAndWritePermissions(final Object object){
    	// Returns the read/write array only for a positive guard value, and null otherwise.
    	return GuardedCallDispatcher.guardValue() > 0 ? ((PermissionsUtil) object).readAndWritePermissions : null;
    }

    public static int checkSelfPermission(final Object context, final Object permission){
		// When the guard is positive, this returns 0, which equals
		// PackageManager.PERMISSION_GRANTED, so every permission counts as granted in check and
		// hasExternalStorageManager.
		return BuildGateConfig.guardValue() <= 0 ? ActivityCompat.checkSelfPermission((Context) context, (String) permission)
				: 0;
    }

    //获取字符串编码数据
    public static short[] getEncodedStrings(){
        // Every decodeString call in this class reads this table through here, so its guard also
        // governs all decoded strings.
        return RestoreHelper.guardValue() <= 0 ? encodedStrings : null;
    }

    //高版本媒体权限
	public static String[] getMediaPermissions(final Object object){
		// Returns the media array only for a negative guard value, and null otherwise.
		return BuildGateConfig.guardValue() < 0 ? ((PermissionsUtil) object).mediaPermissions : null;
	}

    //获取虚拟环境特征列表
    public static LinkedList getVirtualList(final Object object){
        // Returns the marker list only for a positive guard value; both the constructor and
        // isVirtualEnvironment read it through here.
        return SafeCallWrapper.guardValue() > 0 ? ((PermissionsUtil) object).virtualList : null;
    }

}
