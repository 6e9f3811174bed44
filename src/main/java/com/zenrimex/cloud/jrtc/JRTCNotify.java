/*
 * Turns native notifications, each a name plus a JSON text payload, into typed event objects. Cli
 * covers client and user-entity names, and Media covers Zmf render and error names; canDealClient
 * and canDealZmf pick between them by name prefix. Each constructor sets type to the matching
 * constant and fills only that event's sub-object, leaving the others null. Names it does not
 * recognise keep type at CLI_NONE or MEDIA_TYPE_NONE.
 */
package com.zenrimex.cloud.jrtc;

import android.text.TextUtils;

import androidx.annotation.IntDef;

import com.zenrimex.cloud.rtc.MtcCliConstants;
import com.zenrimex.cloud.rtc.MtcUe;
import com.zenrimex.cloud.rtc.MtcUeConstants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

class JRTCNotify {
    private static final String TAG_CLI = "MtcCli";
    private static final String TAG_UE = "MtcUe";
    private static final String TAG_ZMF = "Zmf";

    /**
     * Cli is an inner class, so building one needs a JRTCNotify instance; its event holders are
     * inner classes of Cli in turn. A caller reads type first and then the one field that type
     * says was filled.
     */
    public class Cli implements MtcCliConstants, MtcUeConstants {
        public LoginOk loginOk;
        public LoginFail loginFail;
        public DidLogout didLogout;
        public Logouted logouted;
        public PropertyGetOk propertyGetOk;
        public OnlineMessage onlineMessage;
        public int type;
        public Active active;

        public Cli() {
        }

        /**
         * A null or unparsable context leaves user null. Login OK, reconnecting, reconnect OK and
         * the two send-result names never read user. Every other recognised name reads it, so
         * those names need valid JSON.
         */
        public Cli(String name, String context) {
            type = CLI_NONE;
            JSONObject user = null;
            try {
                user = context != null ? new JSONObject(context) : null;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (name.equals("MtcCliServerLoginOkNotification")) {
                type = CLI_LOGIN_OK;
                loginOk = new LoginOk();
                // The uid comes from MtcUe at parse time, not from the payload.
                loginOk.uid = MtcUe.Mtc_UeGetUid();
            } else if (name.equals("MtcCliServerLoginDidFailNotification")) {
                type = CLI_LOGIN_FAIL;
                loginFail = new LoginFail();
                // optInt yields 0 when the key is absent, so 0 can mean either a missing code or a
                // real zero.
                loginFail.statusCode = user.optInt("MtcCliStatusCodeKey");
            } else if (name.equals("MtcCliServerDidLogoutNotification")) {
                type = CLI_DID_LOGOUT;
                didLogout = new DidLogout();
                didLogout.statusCode = user.optInt("MtcCliStatusCodeKey");
            } else if (name.equals("MtcCliServerLogoutedNotification")) {
                type = CLI_LOGOUTED;
                logouted = new Logouted();
                logouted.statusCode = user.optInt("MtcCliStatusCodeKey");
            } else if (name.equals("MtcCliReconnectingNotification")) {
                type = CLI_RECONNECTING;
            } else if (name.equals("MtcCliReconnectOkNotification")) {
                type = CLI_RECONNECT_OK;
            } else if (name.equals("MtcUeGetPropertyOkNotification")) {
                String propertyName = user.optString("MtcUePropertyNameKey");
                String propertyValue = user.optString("MtcUePropertyValueKey");
                // Only the nickname property produces an event. Any other property name leaves
                // type at CLI_NONE and propertyGetOk null, so callers must not treat this name
                // alone as a result.
                if (TextUtils.equals(propertyName, "Basic.NickName")) {
                    type = CLI_PROPERTY_GET_OK;
                    propertyGetOk = new PropertyGetOk();
                    propertyGetOk.name = propertyValue;
                }
            } else if (name.equals("MtcUeSendOnlineMessageOkNotification")) {
                type = CLI_SEND_ONLINE_MESSAGE_OK;
            } else if (name.equals("MtcUeSendOnlineMessageDidFailNotification")) {
                type = CLI_SEND_ONLINE_MESSAGE_FAIL;
            } else if (name.equals("MtcUeOnlineMessageDidReceiveNotification")) {
                type = CLI_RECEIVE_ONLINE_MESSAGE;
                onlineMessage = new OnlineMessage();
                // The payload carries a sender URI, which MtcEngine converts into a user id.
                onlineMessage.userId = MtcEngine.getInstance().userUriToUserId(user.optString("MtcImSenderUriKey"));
                onlineMessage.content = user.optString("MtcImTextKey");
            } else if (name.equals("MtcCliActiveNotification")) {
                type = CLI_ACTIVE;
                active = new Active();
                active.event = user.optString("MtcCliActiveEventKey");
                // optLong yields 0 when the id is missing.
                active.id = user.optLong("MtcCliActiveIdKey");
            }
        }

        public class LoginOk {
            public String uid;
        }

        public class LoginFail {
            public int statusCode;
        }

        public class DidLogout {
            public int statusCode;
        }

        public class Logouted {
            public int statusCode;
        }

        public class PropertyGetOk {
            public String name;
        }

        public class OnlineMessage {
            public String userId;
            public String content;
        }

        public class Active {
            public  String event;
            public  long id;
        }
    }

    static final int MEDIA_TYPE_NONE = 0;
    /**
     * Media types are offsets from MEDIA_TYPE_NONE, giving values 1 to 4.
     */
    static final int MEDIA_TYPE_RENDER_RECEIVED = MEDIA_TYPE_NONE + 1;
    static final int MEDIA_TYPE_RENDER_START = MEDIA_TYPE_NONE + 2;
    static final int MEDIA_TYPE_VIDEO_ERROR = MEDIA_TYPE_NONE + 3;
    static final int MEDIA_TYPE_AUDIO_ERROR = MEDIA_TYPE_NONE + 4;

    /**
     * Media mirrors Cli for Zmf names. The render id taken from the payload's Render key lets a
     * caller match the event to a video canvas.
     */
    class Media {
        int type;
        InputVolume inputVolume;
        OutputVolume outputVolume;
        RenderReceived renderReceived;
        RenderStart renderStart;
        VideoError videoError;

        Media(String name, String context) {
            type = MEDIA_TYPE_NONE;
            JSONObject user = null;
            try {
                user = context != null ? new JSONObject(context) : null;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if ("ZmfVideoRenderDidReceive".equals(name)) {
                type = MEDIA_TYPE_RENDER_RECEIVED;
                renderReceived = new RenderReceived();
                renderReceived.renderId = user.optString("Render");
            } else if ("ZmfVideoRenderDidStart".equals(name)) {
                type = MEDIA_TYPE_RENDER_START;
                renderStart = new RenderStart();
                renderStart.renderId = user.optString("Render");
            } else if ("ZmfVideoErrorOccurred".equals(name)) {
                type = MEDIA_TYPE_VIDEO_ERROR;
                videoError = new VideoError();
                // Render id sits between the first space and the last colon of the error text
                name = user.optString("VideoError");
                // Example: "Open cam0:5" is cut at the last colon to "Open cam0", then after the
                // first space to "cam0". With no colon the whole text is kept; with no space
                // nothing is cut from the front.
                int position = name.lastIndexOf(":");
                if (position != -1) {
                    name = name.substring(0, position);
                }
                position =  name.indexOf(" ");
                if (position != -1) {
                    name = name.substring(position + 1);
                }

                videoError.renderId = name;
            } else if ("ZmfAudioErrorOccurred".equals(name)) {
                // Audio errors carry no sub-object; only type is set.
                type = MEDIA_TYPE_AUDIO_ERROR;
            }
        }

        class RenderReceived {
            public String renderId;
        }

        class RenderStart {
            public String renderId;
        }

        class VideoError {
            public String renderId;
        }

        class InputVolume {
            public String audioInput;
            public int inputVolume;
            public int samplingRate;
            public int channelNumber;
            public int inputVolumeAvg;
        }

        class OutputVolume {
            public String audioOutput;
            public int outputVolume;
            public int samplingRate;
            public int channelNumber;
            public int outputVolumeAvg;
        }
    }


    @IntDef({
            CLI_NONE,
            CLI_LOGIN_OK,
            CLI_LOGIN_FAIL,
            CLI_DID_LOGOUT,
            CLI_LOGOUTED,
            CLI_RECONNECTING,
            CLI_RECONNECT_OK,
            CLI_PROPERTY_GET_OK,
            CLI_SEND_ONLINE_MESSAGE_OK,
            CLI_SEND_ONLINE_MESSAGE_FAIL,
            CLI_RECEIVE_ONLINE_MESSAGE,
            CLI_ACTIVE
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface CliType {}

    @IntDef({
            MEDIA_TYPE_NONE,
            MEDIA_TYPE_RENDER_RECEIVED,
            MEDIA_TYPE_RENDER_START,
            MEDIA_TYPE_VIDEO_ERROR,
            MEDIA_TYPE_AUDIO_ERROR
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface MediaType {}


    public static final int CLI_NONE = 0;
    public static final int CLI_LOGIN_OK = 1;
    public static final int CLI_LOGIN_FAIL = 2;
    public static final int CLI_DID_LOGOUT = 3;
    public static final int CLI_LOGOUTED = 4;
    public static final int CLI_RECONNECTING = 5;
    public static final int CLI_RECONNECT_OK = 6;
    public static final int CLI_PROPERTY_GET_OK = 7;
    public static final int CLI_SEND_ONLINE_MESSAGE_OK = 8;
    public static final int CLI_SEND_ONLINE_MESSAGE_FAIL = 9;
    public static final int CLI_RECEIVE_ONLINE_MESSAGE = 10;
    public static final int CLI_ACTIVE = 11;

    /**
     * Both prefixes lead to Cli, because Cli's constructor recognises names starting with MtcCli
     * and with MtcUe.
     */
    public static boolean canDealClient(String name) {
        return name.startsWith(TAG_CLI) || name.startsWith(TAG_UE);
    }

    /**
     * Names with this prefix are the ones Media recognises.
     */
    public static boolean canDealZmf(String name) {
        return name.startsWith(TAG_ZMF);
    }
}
