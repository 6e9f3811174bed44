/* Stand-in for Tencent TUICore (not served here): only the members this app calls. */
package com.tencent.qcloud.tuicore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.qcloud.tuicore.interfaces.TUIExtensionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The TUI component hub. No component registers object factories or extensions here. */
public class TUICore {
    /** Null: no object factory is registered. */
    public static Object createObject(String factoryName, String objectName, Map<String, Object> param) {
        return null;
    }

    /** Empty: no extension is registered. */
    public static List<TUIExtensionInfo> getExtensionList(String extensionId, Map<String, Object> param) {
        return new ArrayList<>();
    }

    /** Starts the app's manifest activity whose class has this simple name, with param as extras. */
    public static void startActivity(String activityName, Bundle param) {
        Context context = TUIConfig.getAppContext();
        ActivityInfo[] activities;
        try {
            activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (activities == null) return;
        for (ActivityInfo info : activities) {
            if (info.name.endsWith("." + activityName)) {
                Intent intent = new Intent().setClassName(context, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (param != null) intent.putExtras(param);
                context.startActivity(intent);
                return;
            }
        }
    }
}
