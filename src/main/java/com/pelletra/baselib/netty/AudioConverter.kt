/*
 * Pulls the AMR voice bytes out of a chat frame and turns an AMR file into AAC inside an MPEG-4
 * file. findArm is a plain byte search. convertAmrToM4a builds four objects: an extractor on track
 * 0, a decoder for that track's MIME type, an AAC-LC encoder with the same rate and channel count,
 * and a muxer. It hands them to transcode, which pumps data from extractor to decoder to encoder
 * to muxer in one loop until the encoder reports end of stream. convertAmrToM4a owns all four
 * objects and releases them whether transcoding succeeds or throws.
 */
package com.pelletra.baselib.netty

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File

/** The voice of a chat frame: the AMR bytes inside it, and their conversion to an AAC (m4a) file. */
object AudioConverter {
    /**
     * The header findArm looks for; it is five bytes long, so a match needs at least five bytes
     * left from its start index.
     */
    private val AMR_HEADER = "#!AMR".toByteArray()

    /**
     * The escaped AMR bytes of a voice frame: from the "#!AMR" header up to the comma that ends the field (the
     * escaping leaves no comma inside the audio); empty when the frame holds no AMR header.
     */
    fun findArm(frame: ByteArray): ByteArray {
        // Tries every start index at which the whole header still fits. For a frame shorter than
        // the header the range is empty (a size of 3 gives 0..-2), so the result is an empty
        // array, not an index error.
        val start = (0..frame.size - AMR_HEADER.size).firstOrNull { i ->
            AMR_HEADER.indices.all { frame[i + it] == AMR_HEADER[it] }
        } ?: return ByteArray(0)
        // Cuts at the first comma at or after the header, or at the frame's end when no comma
        // follows; the comma itself is left out.
        val end = (start until frame.size).firstOrNull { frame[it] == ','.code.toByte() } ?: frame.size
        return frame.copyOfRange(start, end)
    }

    /** Decodes the AMR file at [amrPath] and encodes it as AAC in an .m4a beside it; its path, or null on failure. */
    fun convertAmrToM4a(amrPath: String?): String? {
        // A null, empty or missing path returns null before any codec is made, so the finally
        // block below does not run for it.
        if (amrPath.isNullOrEmpty() || !File(amrPath).exists()) return null
        // The output sits beside the input with its extension swapped, e.g. /c/voice_1.amr gives
        // /c/voice_1.m4a; a path with no dot keeps its whole text and gains .m4a.
        val out = amrPath.substringBeforeLast('.') + ".m4a"
        val extractor = MediaExtractor()
        var decoder: MediaCodec? = null
        var encoder: MediaCodec? = null
        var muxer: MediaMuxer? = null
        return try {
            extractor.setDataSource(amrPath)
            // Only track 0 is read and selected; any other track is ignored.
            val input = extractor.getTrackFormat(0)
            extractor.selectTrack(0)
            val rate = input.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            val channels = input.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            decoder = MediaCodec.createDecoderByType(input.getString(MediaFormat.KEY_MIME)!!)
                .apply { configure(input, null, null, 0); start() }
            // The encoder takes the decoder's sample rate and channel count, so decoded PCM is fed
            // to it without resampling.
            val aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, channels).apply {
                setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
                setInteger(MediaFormat.KEY_BIT_RATE, 32000)
            }
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
                .apply { configure(aac, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE); start() }
            // Creating the muxer opens the output file; the muxer is started only later, once the
            // encoder announces its output format.
            muxer = MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            transcode(extractor, decoder, encoder, muxer)
            out
        } catch (e: Exception) {
            null
        } finally {
            // Each release is wrapped so that one failing release does not stop the rest; the
            // extractor is released last.
            runCatching { decoder?.release() }
            runCatching { encoder?.release() }
            runCatching { muxer?.release() }
            extractor.release()
        }
    }

    /**
     * Runs all three stages round-robin on one thread. Each dequeue waits at most 10 ms, so a
     * stage that is not ready lets the loop move on.
     */
    private fun transcode(extractor: MediaExtractor, decoder: MediaCodec, encoder: MediaCodec, muxer: MediaMuxer) {
        val info = MediaCodec.BufferInfo()
        val decoded = MediaCodec.BufferInfo()
        var track = -1
        var inputDone = false
        var decodeDone = false
        // A decoded frame is held until the encoder has room for it.
        var pending = -1
        while (true) {
            // Once readSampleData returns a negative size, the extractor is exhausted: an empty
            // end-of-stream buffer is queued once, and input feeding stops.
            if (!inputDone) {
                val i = decoder.dequeueInputBuffer(10_000)
                if (i >= 0) {
                    val size = extractor.readSampleData(decoder.getInputBuffer(i)!!, 0)
                    if (size < 0) {
                        decoder.queueInputBuffer(i, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputDone = true
                    } else {
                        decoder.queueInputBuffer(i, 0, size, extractor.sampleTime, 0)
                        extractor.advance()
                    }
                }
            }
            if (!decodeDone) {
                // A new decoded buffer is dequeued only when none is held. A frame therefore waits
                // across turns while the encoder's input is full, rather than being lost.
                if (pending < 0) pending = decoder.dequeueOutputBuffer(decoded, 10_000)
                if (pending >= 0) {
                    val pcm = decoder.getOutputBuffer(pending)!!
                    val e = encoder.dequeueInputBuffer(10_000)
                    if (e >= 0) {
                        val buf = encoder.getInputBuffer(e)!!
                        buf.clear()
                        buf.put(pcm)
                        val eos = decoded.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                        // The decoder's end-of-stream flag goes with its last buffer into the
                        // encoder, which later shows it on its own output to end the loop.
                        encoder.queueInputBuffer(e, 0, decoded.size, decoded.presentationTimeUs,
                            if (eos) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0)
                        decodeDone = eos
                        decoder.releaseOutputBuffer(pending, false)
                        pending = -1
                    }
                }
            }
            val o = encoder.dequeueOutputBuffer(info, 10_000)
            // The format-changed signal comes before any encoded data, so the single track is
            // added and the muxer started here; addTrack must come before start.
            if (o == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(encoder.outputFormat)
                muxer.start()
            } else if (o >= 0) {
                // Codec-config buffers, empty buffers and anything that arrives before the track
                // exists are not written as samples.
                if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && info.size > 0 && track >= 0) {
                    muxer.writeSampleData(track, encoder.getOutputBuffer(o)!!, info)
                }
                val end = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                encoder.releaseOutputBuffer(o, false)
                if (end) break
            }
        }
        muxer.stop()
    }
}
