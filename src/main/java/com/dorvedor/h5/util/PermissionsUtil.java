/*
 * Answers two permission questions for the app: whether a permission is declared in its manifest,
 * and whether one is granted at runtime. Manifest permissions are read once through PackageManager
 * into a static set that later calls reuse. Runtime checks go straight to
 * Activity.checkSelfPermission, which exists from API 23 on.
 */
package com.dorvedor.h5.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PermissionsUtil {

    /**
     * Shared cache of the app's requested permissions. getManifestPermissionSet fills it lazily,
     * and nothing in this class ever clears it.
     */
    private static final Set<String> manifestPermissionSet = new HashSet<>();

    /**
     * 判断APP Manifest中是否定义了某权限
     *
     * @param context    context
     * @param permission 比如 Manifest.permission.CAMERA、Manifest.permission.READ_LOGS 等。
     * @return 某权限APP Manifest中是否定义了
     */
    public static boolean isPermissionExistsInManifest(@NonNull Context context, @NonNull String permission) {
        return getManifestPermissionSet(context).contains(permission);
    }

    /**
     * 已获取某权限  Activity.checkSelfPermission v6+
     *
     * @param context    context
     * @param permission 比如 Manifest.permission.CAMERA、Manifest.permission.READ_LOGS 等。
     * @return 权限是否已经获取
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean isPermissionGranted(@NonNull Activity context, @NonNull String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否有Camera权限
     *
     * @param context context
     * @return 是否有Camera权限
     */
    public static boolean isCameraPermissionGranted(@NonNull Activity context) {
        // This calls the API 23 check directly, so it must only run on Marshmallow or later.
        return isPermissionGranted(context, Manifest.permission.CAMERA);
    }

    /**
     * 调用时总是抛出异常
     */
    public static boolean haveCameraPermissionBelowMarshmallow() {
        throw new RuntimeException("haveCameraPermission method require SDK_INT < M.");
    }

    @SuppressWarnings("NullableProblems")
    @NonNull
    private static Set<String> getManifestPermissionSet(@NonNull Context context) {
        // A non-empty set means it was already filled. An app that requests no permissions keeps
        // the set empty, so each call queries the package manager again.
        if (!manifestPermissionSet.isEmpty()) {
            return manifestPermissionSet;
        }

        PackageManager mPackageManager = context.getPackageManager();
        PackageInfo mPackageInfo;
        try {
            // The GET_PERMISSIONS flag is needed for requestedPermissions to be filled in on the
            // returned PackageInfo.
            mPackageInfo = mPackageManager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = mPackageInfo.requestedPermissions;
            if (permissions == null || permissions.length == 0) {
                return manifestPermissionSet;
            }
            Collections.addAll(manifestPermissionSet, permissions);
            return manifestPermissionSet;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked lookup failure is wrapped in an unchecked exception. Callers therefore
            // never get an empty set back because the lookup failed.
            throw new RuntimeException("getPackageInfo failed.", e);
        }
    }
}
