/*
 * Asks for microphone and camera permissions through PermissionX and starts the call screen only
 * when both are granted. The FragmentActivity hosts the permission flow and its dialogs, while
 * callActivity is the one that launches the call screen, so the two may differ. Before the system
 * prompt it shows a rationale dialog, whose text may come from a factory registered with TUICore.
 * For permissions the user must enable in settings, it shows a dialog naming them. call picks the
 * activity class from platformType and passes the call data and flags as intent extras.
 */
package com.android.brtc.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.android.brtc.R;
import com.android.brtc.activity.JuRoomActivity;
import com.android.brtc.activity.RoomActivity;
import com.android.brtc.data.RtcClientData;
import com.pelletra.baselib.widget.PermissionDialog;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.tencent.qcloud.tuicore.TUICore;

import java.util.List;

public class RtcCallUtils {

    /**
     * 权限请求
     * @param activity FragmentActivity activity
     * @param callActivity Activity
     * @param rtcClientData RtcClientData
     * @param pCall boolean
     * @param platformType platformType
     */
    public static void callPermission(FragmentActivity activity, Activity callActivity, RtcClientData rtcClientData, boolean pCall, int platformType) {
        // When the activity is null, finishing or destroyed, nothing is requested and no call is
        // started.
        if (null == activity || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        PermissionX.init(activity)
                .permissions(Manifest.permission.RECORD_AUDIO
                        , Manifest.permission.CAMERA)
                .explainReasonBeforeRequest()
                .onExplainRequestReason((scope, deniedList) -> {
                    // The rationale joins the microphone text and then the camera text directly,
                    // with no separator between them.
                    StringBuilder permissionRationale = new StringBuilder();
                    // a registered factory may supply custom rationale text
                    String content;
                    // The factory result is cast to String; a null or empty result falls back to
                    // the bundled microphone reason string. The camera part below follows the same
                    // rule.
                    content = (String) TUICore.createObject("PrivacyPermissionsFactory", "MicrophonePermissions", null);
                    if (!TextUtils.isEmpty(content)) {
                        permissionRationale.append(content);
                    } else {
                        permissionRationale.append(activity.getApplicationContext().getString(R.string.rtc_permission_mic_reason));
                    }

                    content = (String) TUICore.createObject("PrivacyPermissionsFactory", "CameraPermissions", null);
                    if (!TextUtils.isEmpty(content)) {
                        permissionRationale.append(content);
                    } else {
                        permissionRationale.append(activity.getApplicationContext().getString(R.string.rtc_permission_camera_reason));
                    }

                    PermissionDialog dialog = new PermissionDialog(activity
                            , permissionRationale.toString(), deniedList);
                    scope.showRequestReasonDialog(dialog);
                })
                .onForwardToSettings((scope, deniedList) -> {
                    StringBuilder permissionRationale = new StringBuilder();

                    // The list of denied names is built here. When both permissions are denied it
                    // reads microphone, separator, camera. When only one is denied it holds just
                    // that name. Otherwise it stays empty.
                    if (deniedList.contains(Manifest.permission.RECORD_AUDIO)
                            && deniedList.contains(Manifest.permission.CAMERA)) {
                        permissionRationale.append(activity.getApplicationContext()
                                .getString(R.string.rtc_permission_microphone));
                        permissionRationale
                                .append(activity.getApplicationContext()
                                        .getString(R.string.rtc_permission_separator));
                        permissionRationale
                                .append(activity.getApplicationContext()
                                        .getString(R.string.rtc_permission_camera));

                    } else if (deniedList.contains(Manifest.permission.RECORD_AUDIO)) {
                        permissionRationale
                                .append(activity.getApplicationContext()
                                        .getString(R.string.rtc_permission_microphone));
                    } else if (deniedList.contains(Manifest.permission.CAMERA)) {
                        permissionRationale
                                .append(activity.getApplicationContext()
                                        .getString(R.string.rtc_permission_camera));
                    }
                    // The settings dialog appears only when at least one of the two permissions is
                    // in deniedList. Its message fills rtc_permission_title with the app label and
                    // the joined names.
                    if(!permissionRationale.toString().isEmpty()) {
                        String appName = activity.getApplicationContext()
                                .getPackageManager()
                                .getApplicationLabel(activity.getApplicationInfo())
                                .toString();
                        String message = activity.getApplicationContext()
                                .getString(R.string.rtc_permission_title, appName, permissionRationale);
                        scope.showForwardToSettingsDialog(new PermissionDialog(activity
                                , message, deniedList));
                    }

                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        // A partial grant does nothing: no call starts and the caller gets no
                        // other signal.
                        if (allGranted) {
                            call(callActivity, rtcClientData, pCall, platformType);
                        }
                    }
                });
    }

    private static void call(Activity activity, RtcClientData rtcClientData, boolean pCall, int platformType) {
        Class cl = RoomActivity.class;
        // A platformType of 3 selects JuRoomActivity; every other value keeps RoomActivity.
        if(platformType == 3){
            cl = JuRoomActivity.class;
        }
        Intent intent = new Intent(activity, cl);
        // This putExtra overload compiles only if RtcClientData is Parcelable or Serializable.
        intent.putExtra("data",rtcClientData);
        intent.putExtra("pCall", pCall);
        intent.putExtra("platformType", platformType);
        activity.startActivity(intent);
    }
}
