// Stand-in for the native video renderer under the player (on a device a native decoder draws the
// video): it takes the media file, reads its duration and audio format (WAV PCM: from the RIFF
// header, duration = data size / byte rate; other files get a fixed duration and no audio track)
// and advances the position on the main looper while playing. It keeps the hardware acceleration
// mode it is opened with, and decodes and draws nothing.
package com.player.render;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class VideoRenderer {

    /** Events of the renderer, all on the main thread. */
    public interface Listener {
        void onPrepared();

        void onPositionChanged(long time);

        void onCompleted();
    }

    /** Duration of a file whose length cannot be read from a header. */
    public static final long DEFAULT_DURATION = 90 * 60 * 1000L;
    private static final long TICK = 250L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private long duration;
    private long position;
    private long lastTick;
    private boolean playing;
    private String[] audioTracks = new String[0];
    private int audioTrack = -1;
    private int hardwareAcceleration = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            position = Math.min(duration, position + now - lastTick);
            lastTick = now;
            if (listener != null) {
                listener.onPositionChanged(position);
            }
            if (position >= duration) {
                playing = false;
                if (listener != null) {
                    listener.onCompleted();
                }
            } else if (playing) {
                handler.postDelayed(this, TICK);
            }
        }
    };

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Reads the file's header and reports onPrepared from the main looper; the hardware
     * acceleration mode is kept, as nothing is decoded here.
     */
    public void open(File file, int hardwareAcceleration) {
        pause();
        this.hardwareAcceleration = hardwareAcceleration;
        position = 0;
        duration = DEFAULT_DURATION;
        audioTracks = new String[0];
        audioTrack = -1;
        readWavHeader(file);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPrepared();
                }
            }
        });
    }

    private void readWavHeader(File file) {
        if (file == null || !file.isFile()) {
            return;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] riff = new byte[12];
            in.readFully(riff);
            if (!"RIFF".equals(ascii(riff, 0)) || !"WAVE".equals(ascii(riff, 8))) {
                return;
            }
            int channels = 0;
            int sampleRate = 0;
            int byteRate = 0;
            byte[] chunk = new byte[8];
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(chunk);
                String id = ascii(chunk, 0);
                long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                if ("fmt ".equals(id)) {
                    byte[] fmt = new byte[16];
                    in.readFully(fmt);
                    ByteBuffer b = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                    channels = b.getShort(2);
                    sampleRate = b.getInt(4);
                    byteRate = b.getInt(8);
                    in.seek(in.getFilePointer() + size - 16 + (size & 1));
                } else if ("data".equals(id)) {
                    if (byteRate > 0) {
                        duration = size * 1000L / byteRate;
                        audioTracks = new String[] { "PCM, " + channels + " ch, " + sampleRate + " Hz" };
                        audioTrack = 0;
                    }
                    return;
                } else {
                    in.seek(in.getFilePointer() + size + (size & 1));
                }
            }
        } catch (IOException e) {
            // A header that is not there yet (or not at all) leaves the fixed duration.
        }
    }

    private static String ascii(byte[] bytes, int offset) {
        return new String(bytes, offset, 4, StandardCharsets.US_ASCII);
    }

    public long getDuration() {
        return duration;
    }

    public long getPosition() {
        return position;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        if (!playing && position < duration) {
            playing = true;
            lastTick = SystemClock.uptimeMillis();
            handler.postDelayed(tick, TICK);
        }
    }

    public void pause() {
        if (playing) {
            position = Math.min(duration, position + SystemClock.uptimeMillis() - lastTick);
            playing = false;
            handler.removeCallbacks(tick);
        }
    }

    public void seekTo(long time) {
        position = Math.max(0, Math.min(duration, time));
        lastTick = SystemClock.uptimeMillis();
    }

    public int getHardwareAcceleration() {
        return hardwareAcceleration;
    }

    public String[] getAudioTracks() {
        return audioTracks;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public void setAudioTrack(int index) {
        if (index >= 0 && index < audioTracks.length) {
            audioTrack = index;
        }
    }

    public void release() {
        pause();
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
