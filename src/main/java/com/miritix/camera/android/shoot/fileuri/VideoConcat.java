/*
 * Joins mp4 files by copying their compressed samples into one MediaMuxer output in input order.
 * The first input decides the output tracks, one per mime kind (the part before the '/'), and the
 * muxer starts only after they are added. A running offset shifts each later input's sample times
 * past the inputs before it. In the end the muxer is stopped only if it received tracks, and then
 * released.
 */
package com.miritix.camera.android.shoot.fileuri;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把多段 mp4 按顺序拼成一个文件（不重新编码）
 */
public class VideoConcat {

    /**
     * Copies the samples of every input into output, one after the other. The tracks of the first
     * input (video, audio) make the output's tracks; later inputs are matched to them by kind, and
     * their times are moved to start where the previous input ended.
     */
    public static void concat(List<String> inputs, String output) throws IOException {
        MediaMuxer muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        Map<String, Integer> outTracks = new HashMap<>();
        // One 2 MB buffer and one BufferInfo are reused for every sample, since each sample is
        // written to the muxer before the next is read.
        ByteBuffer buffer = ByteBuffer.allocate(2 * 1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long offsetUs = 0;
        try {
            for (int i = 0; i < inputs.size(); i++) {
                MediaExtractor extractor = new MediaExtractor();
                try {
                extractor.setDataSource(inputs.get(i));
                Map<Integer, Integer> trackMap = new HashMap<>();
                for (int t = 0; t < extractor.getTrackCount(); t++) {
                    MediaFormat format = extractor.getTrackFormat(t);
                    String kind = format.getString(MediaFormat.KEY_MIME).split("/")[0];
                    // Only the first input adds tracks, one per kind; any further track of a kind
                    // already present, in this or a later input, is selected and mapped onto that
                    // same output track, and tracks of kinds the first input lacked are never
                    // selected.
                    if (i == 0 && !outTracks.containsKey(kind)) {
                        outTracks.put(kind, muxer.addTrack(format));
                    }
                    if (outTracks.containsKey(kind)) {
                        trackMap.put(t, outTracks.get(kind));
                        extractor.selectTrack(t);
                    }
                }
                if (i == 0) {
                    // With no track the muxer could not start, so the join fails here; the finally
                    // block then skips stop because outTracks is empty.
                    if (outTracks.isEmpty()) {
                        throw new IOException("no track in " + inputs.get(0));
                    }
                    muxer.start();
                }
                long lastUs = 0;
                while (true) {
                    int size = extractor.readSampleData(buffer, 0);
                    if (size < 0) {
                        break;
                    }
                    Integer outTrack = trackMap.get(extractor.getSampleTrackIndex());
                    if (outTrack != null) {
                        // The written time is the input's own sample time plus the offset, and the
                        // extractor's sync flag becomes the muxer's key-frame flag.
                        info.set(0, size, offsetUs + extractor.getSampleTime(),
                                (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                        muxer.writeSampleData(outTrack, buffer, info);
                        // lastUs is the latest sample time of this input over all its tracks; e.g.
                        // a last sample at 2,000,000 µs makes the next offset 0 + 2,000,000 +
                        // 33,333 = 2,033,333 µs, where the next input's sample at 0 lands.
                        lastUs = Math.max(lastUs, extractor.getSampleTime());
                    }
                    extractor.advance();
                }
                // The next input starts one frame (at 30 fps) after this one's last sample.
                offsetUs += lastUs + 33333;
                } finally {
                    // Each extractor is released even when reading or writing throws.
                    extractor.release();
                }
            }
        } finally {
            if (!outTracks.isEmpty()) {
                muxer.stop();
            }
            muxer.release();
        }
    }
}
