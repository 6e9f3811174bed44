/*
 * Writes queued user data into outgoing H.264/H.265 frames as SEI units and parses such data back
 * out of received units. addSei queues payloads, and each onEncodePacket call writes the head
 * payload into the supplied buffer and counts down its repeat total. That queue is an ArrayList
 * guarded by this object's monitor. onEncodedCallback records one sink per mid, and
 * deliverEncodedImage routes externally encoded images to one of them. The static extractSei and
 * its codec helpers parse a payload from a unit that begins at its NAL header byte.
 */
package com.baidu.rtc.model;

import android.text.TextUtils;

import com.quavito.EncodedImage;
import com.quavito.Logging;
import com.quavito.VideoCodecMimeType;
import com.quavito.VideoEncodedCallback;
import com.quavito.VideoEncodedSink;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class SeiInjector implements VideoEncodedCallback {

    private static final String TAG = "brtc_peerConnection";

    private static final int PREFIX_SEI_NAL_TYPE = 0x27; // H265 前置SEI
    private static final int SUFFIX_SEI_NAL_TYPE = 0x28; // H265 后置SEI

    //for send sei message
    private ArrayList<SeiPacket> seiPackets = new ArrayList<>();
    /**
     * Sinks keyed by the mid reported through onEncodedCallback; reset empties it.
     */
    private ConcurrentHashMap<String, VideoEncodedSink> sinks = new ConcurrentHashMap<>();

    /**
     * Set by setTrackMode. Values above 1 make deliverEncodedImage choose the sink whose mid
     * matches the image's trackId.
     */
    private int trackMode = 0;

    /**
     * Passes the image's capture time, encoded width and height, and buffer through EncodedImage's
     * builder chain. A key frame maps to VideoFrameKey and any other frame type to
     * VideoFrameDelta.
     */
    private EncodedImage toEncodedImage(Constants.RtcEncodedImage image) {
        return EncodedImage.wa()
                .me(image.captureTimeNs)
                .ke(image.encodedWidth)
                .wa(image.encodedHeight)
                .me(0)
                .wa(image.buffer, null)
                .wa(image.frameType == Constants.RtcEncodedImage.FrameType.VideoFrameKey ? EncodedImage.FrameType.VideoFrameKey : EncodedImage.FrameType.VideoFrameDelta)
                .wa();
    }

    /**
     * Returns -1 when the codec name is empty or not H.264/H.265, and 0 when nothing is queued or
     * the head payload is used up. Otherwise it returns the byte count written to bytes, whose
     * limit is then that count. Each call writes at most one payload.
     */
    @Override
    public int onEncodePacket(ByteBuffer bytes, String codecName, int frameType) {

        bytes.rewind(); //important!!!!

        if (TextUtils.isEmpty(codecName)) {
            return -1;
        }

        // 不管是关键帧还是非关键帧，只要有sei消息需要传递，就加进去
        if (codecName.equals(VideoCodecMimeType.H265.name()) || codecName.equals(VideoCodecMimeType.H264.name())) {

            synchronized (this) {
                if (seiPackets.size() == 0) return 0;

                SeiPacket packet = seiPackets.get(0);

                // A packet queued with a negative count lands here and is dropped on its first
                // frame without being written.
                if (packet.remaining <= 0) {
                    seiPackets.remove(0);
                    return 0;
                }


                int length = 0;

                if (codecName.equals(VideoCodecMimeType.H265.name())) {
                    length = writeH265Sei(packet, bytes);
                } else if (codecName.equals(VideoCodecMimeType.H264.name())) {
                    length = writeH264Sei(packet, bytes);
                }

                // Each queued payload is sent on this many consecutive frames; the count drops
                // after this frame's write and the entry is removed once it reaches zero, so later
                // payloads wait until earlier ones finish.
                packet.remaining--;

                if (packet.remaining <= 0) {
                    seiPackets.remove(0);
                }

                // Only frameType 1 is logged, as a keyframe; the payload itself is written for
                // every frame type.
                if (frameType == 1) {
                    Logging.d(TAG, "keyframe add sei, type:" + codecName + " length:" + length + ",count:" + packet.remaining);
                }

                return length;
            }
        }
        return -1;
    }

    /**
     * A repeated mid replaces the earlier sink.
     */
    @Override
    //确定mid与sink的对应关系
    public void onEncodedCallback(VideoEncodedSink sink, String id) {
        synchronized (this) {
            sinks.put(id, sink);
        }
        Logging.d(TAG, "RtcVideoEncoderCallback mid:" + id + ", num:" + trackMode + ",sink:" + sink);
    }

    /**
     * Queues message to be sent on count consecutive frames. Null, a zero count, or a message over
     * 1200 bytes is dropped, the last with a log line. The array is stored by reference, so
     * changing it afterwards changes what is sent.
     */
    public void addSei(byte[] message, int count) {
        if (message == null || count == 0) {
            return;
        }

        if (message.length > (1400 - 200)) {
            Logging.d(TAG, "addSei message too long!");
            return;
        }

        {
            SeiPacket mPacket = new SeiPacket();
            mPacket.payload = message;
            mPacket.remaining = count;
            mPacket.timestamp = System.currentTimeMillis();
            synchronized (this) {
                seiPackets.add(mPacket);
            }
        }
    }

    /**
     * One queued payload; remaining counts the frames it still goes into.
     */
    public static class SeiPacket {
        public byte[] payload;
        public int remaining;
        public long timestamp;
    }

    /**
     * Builds a start code, the SEI header byte, a payload type byte, a size field, the fixed
     * 16-byte UUID, the payload and a closing 0x80 byte. It writes these from offset 0 over
     * whatever the buffer held and sets the limit to their length. The buffer's capacity must hold
     * the array, or put throws BufferOverflowException.
     */
    private int writeH264Sei(SeiPacket packet, ByteBuffer buffer) {

        if (packet == null || packet.remaining == 0) {
            return -1;
        }

        buffer.position(0);
        buffer.limit(buffer.capacity());


        int sei_mesage_type = 0x06; // H264 SEI帧
        // Value carried by the size field: UUID plus payload.
        int sei_length = packet.payload.length + 16; // UUID + 负载

        // Sized for 6 leading bytes, up to 5 size bytes, the UUID, the payload and the closing
        // byte. Under the 1200-byte cap the size field never needs more than 5 bytes (1216 = 4×255
        // + 196).
        byte[] mseihead = new byte[packet.payload.length + 16 + 12];
        int spos = 0;
        mseihead[spos++] = 0x00;
        mseihead[spos++] = 0x00;
        mseihead[spos++] = 0x00;
        mseihead[spos++] = 0x01;

        mseihead[spos++] = (byte) sei_mesage_type;
        mseihead[spos++] = 0x05;

        int uuid_start_code = 0;

        // The size is coded as a run of 255 bytes plus a final remainder byte. Example: a 300-byte
        // payload gives 316, written as 255 then 61; a 239-byte payload gives 255, written as 255
        // then 0.
        while (uuid_start_code <= sei_length - 255) {
            mseihead[spos++] = (byte) 255;
            uuid_start_code += 255;
        }
        mseihead[spos++] = (byte) (sei_length - uuid_start_code);

        // 16字节UUID
        mseihead[spos++] = (byte) 0x9d;
        mseihead[spos++] = (byte) 0xa7;
        mseihead[spos++] = (byte) 0xa7;
        mseihead[spos++] = (byte) 0xa7;

        mseihead[spos++] = (byte) 0xf8;
        mseihead[spos++] = (byte) 0xe6;
        mseihead[spos++] = (byte) 0x34;
        mseihead[spos++] = (byte) 0xd8;

        mseihead[spos++] = (byte) 0x12;
        mseihead[spos++] = (byte) 0xeb;
        mseihead[spos++] = (byte) 0x88;
        mseihead[spos++] = (byte) 0xe4;

        mseihead[spos++] = (byte) 0x3c;
        mseihead[spos++] = (byte) 0x35;
        mseihead[spos++] = (byte) 0x51;
        mseihead[spos++] = (byte) 0xc7;
        for (int i = 0; i < packet.payload.length; i++) {
            mseihead[spos++] = (byte) packet.payload[i];
        }
        mseihead[spos++] = (byte) 0x80;

        // Puts the whole array, including unused tail bytes past spos; the limit set below hides
        // them.
        buffer.put(mseihead);

        int len = spos;
        // Setting the limit and then position 0 leaves the buffer reading as exactly the SEI unit.
        buffer.limit(len);
        buffer.position(0);

        return len;
    }

    /**
     * Same layout as writeH264Sei but with two header bytes instead of one, so the array reserves
     * one more byte. Only the spos bytes actually built are put.
     */
    private int writeH265Sei(SeiPacket packet, ByteBuffer buffer) {

        if (packet == null || packet.remaining == 0) {
            return -1;
        }


        buffer.position(0);
        buffer.limit(buffer.capacity());


        int sei_length = packet.payload.length + 16; // UUID + 负载

        byte[] mseihead = new byte[packet.payload.length + 16 + 13];
        int spos = 0;
        mseihead[spos++] = 0x00;
        mseihead[spos++] = 0x00;
        mseihead[spos++] = 0x00;
        mseihead[spos++] = 0x01;

        mseihead[spos++] = (byte) 0x4e;

        mseihead[spos++] = 0x01;
        mseihead[spos++] = 0x05;


        int uuid_start_code = 0;

        while (uuid_start_code <= sei_length - 255) {
            mseihead[spos++] = (byte) 255;
            uuid_start_code += 255;
        }
        mseihead[spos++] = (byte) (sei_length - uuid_start_code);


        // 16字节UUID
        mseihead[spos++] = (byte) 0x9d;
        mseihead[spos++] = (byte) 0xa7;
        mseihead[spos++] = (byte) 0xa7;
        mseihead[spos++] = (byte) 0xa7;

        mseihead[spos++] = (byte) 0xf8;
        mseihead[spos++] = (byte) 0xe6;
        mseihead[spos++] = (byte) 0x34;
        mseihead[spos++] = (byte) 0xd8;

        mseihead[spos++] = (byte) 0x12;
        mseihead[spos++] = (byte) 0xeb;
        mseihead[spos++] = (byte) 0x88;
        mseihead[spos++] = (byte) 0xe4;

        mseihead[spos++] = (byte) 0x3c;
        mseihead[spos++] = (byte) 0x35;
        mseihead[spos++] = (byte) 0x51;
        mseihead[spos++] = (byte) 0xc7;
        for (int i = 0; i < packet.payload.length; i++) {
            mseihead[spos++] = (byte) packet.payload[i];
        }

        mseihead[spos++] = (byte) 0x80;

        buffer.put(mseihead, 0, spos);

        int len = spos;
        buffer.limit(len);
        buffer.position(0);

        return len;
    }

    public void setTrackMode(int trackMode) {
        this.trackMode = trackMode;
    }

    /**
     * Drops queued payloads and all sinks. deliverEncodedImage then returns early until
     * onEncodedCallback registers a sink again.
     */
    public void reset() {
        synchronized (this) {
            this.seiPackets.clear();
            this.sinks.clear();
        }
        Logging.d(TAG, "RtcVideoEncoderCallback sink clear!");
    }

    public void deliverEncodedImage(Constants.RtcEncodedImage image) {

        // Reads the map without the monitor; ConcurrentHashMap iteration does not throw on
        // concurrent changes.
        if (sinks.size() == 0) {
            Logging.d(TAG, "sendExternalEncodedImage sink is empty!");
            return;
        }

        // Routing by track happens only when trackMode is above 1. The sink whose mid parses to
        // image.trackId gets the image. A mid that is not a number throws NumberFormatException,
        // which is caught and printed and ends the search.
        if (image.trackId >= 0 || sinks.size() > 1 || trackMode > 1) {
            try {
                if (trackMode > 1) {
                    VideoEncodedSink sink = null;
                    for (String mid : sinks.keySet()) {
                        if (Integer.parseInt(mid) == image.trackId) {
                            sink = sinks.get(mid);
                            break;
                        }
                    }

                    if (sink != null) {
                        sink.onEncodedImage(toEncodedImage(image));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With a negative trackId, a single sink and trackMode at most 1, the image goes to
            // the first sink with a non-empty mid in map iteration order.
            VideoEncodedSink sink = null;
            for (String mid : sinks.keySet()) {
                if (!TextUtils.isEmpty(mid)) {
                    sink = sinks.get(mid);
                    break;
                }
            }
            if (sink != null) {
                sink.onEncodedImage(toEncodedImage(image));
            }
        }
    }

    /**
     * Parses buffer.array(), the whole backing array from index 0, whatever the position or limit.
     * A buffer without an accessible array throws UnsupportedOperationException or
     * ReadOnlyBufferException. Codecs other than H.264/H.265 return null.
     */
    public static byte[] extractSei(String codecName, ByteBuffer buffer) {

        if (!codecName.equals(VideoCodecMimeType.H265.name()) && !codecName.equals(VideoCodecMimeType.H264.name())) {
            return null;
        }

        byte[] tmp = buffer.array(); //此处不用rewind，是相同的引用

        if (TextUtils.equals(codecName, VideoCodecMimeType.H264.name())) {
            return extractH264Sei(tmp);
        } else if (TextUtils.equals(codecName, VideoCodecMimeType.H265.name())) {
            return extractH265Sei(tmp);
        }
        return tmp;
    }

    /**
     * Expects the NAL header byte at index 0 followed by payload type 5. Data still carrying
     * writeH264Sei's start code, or any other unit that does not match, is returned unchanged. It
     * reads the size field, requires at least 17, skips the 16 UUID bytes without checking them,
     * and copies the rest of the declared size. Example: 06 05 FF 3D gives 316, so 300 bytes are
     * copied from index 20. Null means the data is truncated or too short.
     */
    public static byte[] extractH264Sei(byte[] tmp) {
        if (tmp.length < 3) {
            return null;
        }
        if ((tmp[0] != (byte) 6) || (tmp[1] != (byte) 5)) {
            return tmp;
        }

        int index = 2;
        int seiPayload = 0;
        while (index < tmp.length && ((int) tmp[index]) == (int) (byte) 255) {
            seiPayload += 255;
            index++;
        }
        if (index >= tmp.length) {
            return null;
        }

        // The & 0xff reads the last size byte as unsigned, so values 128 to 254 count as they are
        // instead of negative.
        seiPayload += (int) tmp[index] & 0xff;
        index++;
        if (seiPayload < 17) {
            return null;
        }

        index += 16;
        seiPayload -= 16;
        if (seiPayload > tmp.length - index) {
            return null;
        }
        byte[] seiData = new byte[seiPayload];
        System.arraycopy(tmp, index, seiData, 0, seiPayload);
        // Decoded only for the log line; the raw bytes are returned.
        String str = new String(seiData, StandardCharsets.UTF_8);
        Logging.d(TAG, "printSEI, str:" + str);
        return seiData;
    }

    /**
     * Same parsing as extractH264Sei after a three-byte prefix: one of two first-byte values, then
     * 1 and 5. The size field therefore starts at index 3.
     */
    public static byte[] extractH265Sei(byte[] tmp) {
        if (tmp.length < 3) {
            return null;
        }

        boolean b0 = ((tmp[0]) == (byte) 78)
                && (tmp[1] == (byte) 1)
                && (tmp[2] == (byte) 5);
        boolean b1 = ((tmp[0]) == (byte) 80)
                && (tmp[1] == (byte) 1)
                && (tmp[2] == (byte) 5);

        if (!b0 && !b1) {
            return tmp;
        }

        int index = 3;
        int seiPayload = 0;
        while (index < tmp.length && ((int) tmp[index]) == (int) (byte) 255) {
            seiPayload += 255;
            index++;
        }
        if (index >= tmp.length) {
            return null;
        }

        seiPayload += (int) tmp[index] & 0xff;
        index++;
        if (seiPayload < 17) {
            return null;
        }

        index += 16;
        seiPayload -= 16;
        if (seiPayload > tmp.length - index) {
            return null;
        }
        byte[] seiData = new byte[seiPayload];
        System.arraycopy(tmp, index, seiData, 0, seiPayload);
        String str = new String(seiData, StandardCharsets.UTF_8);
        Logging.d(TAG, "printSEI, str:" + str);
        return seiData;
    }

}
