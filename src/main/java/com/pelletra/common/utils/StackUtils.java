/*
 * Singleton registry of activities, built lazily through the holder class, so that screens can be
 * finished singly, by class or all at once. Activities appear here only when callers pass them to
 * addStack, and leave through removeStack, finishActivity or finishAll.
 */
package com.pelletra.common.utils;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class StackUtils {


    /**
     * A static list filled in by the private constructor, so it exists only once getInstance has
     * first triggered Holder's initialization.
     */
    private static List<AppCompatActivity> activitys;

    private StackUtils(){
        activitys = new ArrayList<AppCompatActivity>();
    }

    public static StackUtils getInstance(){
        return Holder.INSTANCE;
    }
    //添加Activity到容器中
    public void addStack(AppCompatActivity activity) {
        activitys.add(activity);
    }

    public void removeStack(AppCompatActivity activity) {
        activitys.remove(activity);
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activitys.remove(activity);
            activity.finish();
        }
    }

    /**
     * Finishes only the first registered activity whose exact class equals claz, then returns.
     * Subclasses do not match, and later matches stay open.
     */
    public void finishActivityExceptOne(Class claz) {
        if (activitys != null) {
            for (int i = 0; i < activitys.size(); i++) {
                if (activitys.get(i) == null) {
                    continue;
                }
                Activity ac = activitys.get(i);
                if (ac.getClass().equals(claz)) {
                    finishActivity(ac);
                    return;
                }
            }
        }
    }

    //遍历所有Activity并finish
    public void finishAll(){
        // finish() only asks each activity to close, and the list is cleared right after, so later
        // removeStack calls find nothing to remove.
        int size =activitys.size();
        for (int i = 0; i < size; i++){
            if (null != activitys.get(i)){
                activitys.get(i).finish();
            }
        }
        activitys.clear();
    }

    //单例模式静态内部类
    private static class Holder {
        private static final StackUtils INSTANCE = new StackUtils();
    }

}
