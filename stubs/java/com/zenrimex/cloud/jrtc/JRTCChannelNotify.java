/* Stand-in for the JRTC SDK's conference notices (not served here): turns a notice of the stand-in signalling
 * (MtcEngine) into the typed fields the engine reads. A notice's info is a JSON object with the conference's confId
 * and number and the fields of its kind. The stand-in sends joins, leaves and participants joining or leaving; the
 * other kinds the engine knows (a failed join, participant and volume changes, errors, property changes, messages,
 * network status) have no server here to send them, so their fields stay unset. */
package com.zenrimex.cloud.jrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JRTCChannelNotify {
    static final String JOIN_OK = "MtcConfJoinOkNotification";
    static final String DID_LEAVE = "MtcConfDidLeaveNotification";
    static final String PARTICIPANT_JOINED = "MtcConfParticipantJoinedNotification";
    static final String PARTICIPANT_LEFT = "MtcConfParticipantLeftNotification";

    class Conf {
        int type;
        Event joinOk;
        Event joinFail;
        Event leave;
        Event addParticipant;
        Event removeParticipant;
        ParticipantChanged participantChanged;
        VolumeChanged volumeChanged;
        Event errorEvent;
        Event propChange;
        Event messageReceived;
        Event netStatus;

        Conf(String name, String info) {
            JSONObject json;
            try {
                json = new JSONObject(info == null ? "{}" : info);
            } catch (JSONException e) {
                return;
            }
            switch (name) {
                case JOIN_OK:
                    type = 1;
                    joinOk = new Event(json);
                    break;
                case DID_LEAVE:
                    type = 3;
                    leave = new Event(json);
                    break;
                case PARTICIPANT_JOINED:
                    type = 6;
                    addParticipant = new Event(json);
                    break;
                case PARTICIPANT_LEFT:
                    type = 7;
                    removeParticipant = new Event(json);
                    break;
                default:
                    type = 0;
            }
        }

        /** A conference notice: which conference, and what its kind tells. */
        class Event {
            long confId;
            int number;
            int reason;
            String screenUserId;
            String screenRenderId;
            String title;
            String sessionId;
            int qualityGrade;
            String customProperty;
            /** Everyone in the conference (a join). */
            List<Partp> partps = new ArrayList<>();
            /** The one who joined or left. */
            Partp partp;
            String type;
            String content;
            String fromUserId;
            List<PartpNetStatus> partpNetStatusList = new ArrayList<>();

            Event(JSONObject json) {
                confId = json.optLong("confId");
                number = json.optInt("number");
                reason = json.optInt("reason");
                screenUserId = json.optString("screenUserId", null);
                screenRenderId = json.optString("screenRenderId", null);
                title = json.optString("title", null);
                sessionId = json.optString("sessionId", null);
                qualityGrade = json.optInt("qualityGrade");
                customProperty = json.optString("customProperty", null);
                JSONArray array = json.optJSONArray("partps");
                for (int i = 0; array != null && i < array.length(); i++) {
                    partps.add(new Partp(array.optJSONObject(i)));
                }
                JSONObject one = json.optJSONObject("partp");
                partp = one == null ? null : new Partp(one);
            }
        }

        class Partp {
            String userId;
            String uri;
            int role;
            /** Bit 8: sends audio; bit 4: sends video. */
            int state;

            Partp(JSONObject json) {
                userId = json.optString("userId", null);
                uri = json.optString("uri", null);
                role = json.optInt("role");
                state = json.optInt("state");
            }
        }

        class ParticipantChanged extends Event {
            String userId;
            int state;
            int role;

            ParticipantChanged(JSONObject json) {
                super(json);
            }
        }

        class VolumeChanged extends Event {
            Map<String, Integer> mapVolume;

            VolumeChanged(JSONObject json) {
                super(json);
            }
        }

        class PartpNetStatus {
            String userId;
            int status;
        }
    }
}
