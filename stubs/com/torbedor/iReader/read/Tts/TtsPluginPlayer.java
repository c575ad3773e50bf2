/*
 * Playback is simulated by a 100 ms tick posted to a main-looper handler. On each tick while
 * playing, step takes the next queued piece or adds elapsed time to the current one, finishing it
 * once that time reaches its length-and-speed duration. It then reports to the listeners outside
 * the lock and reposts itself. pushContent fills the queue and clears the ran-out flags. An empty
 * queue triggers one request for more text, and a cancel after that request ends playback with
 * Stop once nothing is left.
 */
package com.torbedor.iReader.read.Tts;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.Plug.IPlatform;
import com.torbedor.iReader.Plug.IPlug;
import com.torbedor.iReader.Plug.Tts.ITtsPlay;
import com.torbedor.iReader.Plug.Tts.ITtsPlayListener;
import com.torbedor.iReader.Plug.Tts.ITtsPlayProgressListener;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.Plug.Tts.TTSContent;
import com.torbedor.iReader.Plug.Tts.TTSStatus;

import java.util.LinkedList;
import java.util.List;

/**
 * Stand-in for the TTS plugin's speech player (a device speech service), which is not available
 * here. It makes no sound: each pushed piece is "spoken" for a time that follows its length and
 * the speed, and progress, piece changes, completions and requests for more text are reported
 * through the listeners on the main thread, as the real player does.
 */
public class TtsPluginPlayer implements ITtsPlay, IPlug {

    private static final int TICK_MS = 100;
    /** Time per character at the default speed 50. */
    private static final int MS_PER_CHAR = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<TTSContent> queue = new LinkedList<TTSContent>();

    private ITtsPlayListener listener;
    private ITtsPlayProgressListener progressListener;
    private TTSStatus status = TTSStatus.Uninit;
    private TTSContent current;
    private TTSContent previous;
    private TTSContent lastQueued;
    private long spokenMs;
    private boolean askedMore;
    /** More text was asked for and none came: the book text has run out. */
    private boolean exhausted;
    private int speed = 50;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    public TtsPluginPlayer() {
    }

    @Override
    public void setPlatform(IPlatform platform) {
    }

    @Override
    public void init(ITtsPlayListener l) {
        listener = l;
        status = TTSStatus.Ready;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // volume, voice, speed and mode are supported; one local and one online voice
                    listener.onInitComplete(true, 1 | 2 | 4 | 8,
                            new String[]{"local_default"}, new String[]{"Local voice"},
                            new String[]{"online_default"}, new String[]{"Online voice"});
                }
            }
        });
    }

    @Override
    public void setPlayProgressListener(ITtsPlayProgressListener l) {
        progressListener = l;
    }

    @Override
    public synchronized void pushContent(List<TTSContent> contents) {
        if (contents == null || contents.isEmpty()) {
            return;
        }
        queue.addAll(contents);
        lastQueued = contents.get(contents.size() - 1);
        askedMore = false;
        exhausted = false;
    }

    @Override
    public void play() {
        setStatus(TTSStatus.Play);
        schedule();
    }

    @Override
    public void pause() {
        if (status == TTSStatus.Play) {
            handler.removeCallbacks(tick);
            setStatus(TTSStatus.Pause);
        }
    }

    @Override
    public void resume() {
        if (status == TTSStatus.Pause) {
            setStatus(TTSStatus.Play);
            schedule();
        }
    }

    @Override
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        synchronized (this) {
            queue.clear();
            current = null;
            previous = null;
            lastQueued = null;
        }
        status = TTSStatus.Stop;
    }

    @Override
    public void cancel(boolean immediate) {
        synchronized (this) {
            queue.clear();
            lastQueued = current;
            if (immediate) {
                current = null;
                spokenMs = 0;
            }
            // Asked for more text and got a cancel: the text has run out.
            exhausted = askedMore;
        }
    }

    @Override
    public void nextSentence() {
        synchronized (this) {
            if (current != null) {
                previous = current;
            }
            current = null;
            spokenMs = 0;
        }
        schedule();
    }

    @Override
    public void preSentence() {
        synchronized (this) {
            if (previous != null) {
                if (current != null) {
                    queue.addFirst(current);
                }
                queue.addFirst(previous);
                previous = null;
            } else if (current != null) {
                queue.addFirst(current);
            }
            current = null;
            spokenMs = 0;
        }
        schedule();
    }

    @Override
    public TTSStatus getStatus() {
        return status;
    }

    @Override
    public void setTTSMode(boolean online) {
    }

    @Override
    public void setSpeed(int speed) {
        this.speed = Math.max(1, speed);
    }

    @Override
    public void setVoice(String voiceId) {
    }

    @Override
    public void setVolume(int volume) {
    }

    @Override
    public int getSupplier() {
        return 0;
    }

    private void setStatus(TTSStatus s) {
        status = s;
        if (listener != null) {
            listener.onStatusChange(s);
        }
    }

    private void schedule() {
        handler.removeCallbacks(tick);
        if (status == TTSStatus.Play) {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    private long duration(TTSContent content) {
        int len = content.mContent == null ? 0 : content.mContent.length();
        return Math.max(1, len) * (long) MS_PER_CHAR * 50 / speed;
    }

    private void step() {
        if (status != TTSStatus.Play) {
            return;
        }
        TTSContent started = null;
        TTSContent done = null;
        TTSContent speaking;
        float progress = 0f;
        boolean needMore = false;
        boolean ended;
        TTSContent last;
        synchronized (this) {
            if (current == null && !queue.isEmpty()) {
                current = queue.removeFirst();
                spokenMs = 0;
                started = current;
            } else if (current != null) {
                spokenMs += TICK_MS;
                long total = duration(current);
                progress = Math.min(1f, spokenMs / (float) total);
                if (spokenMs >= total) {
                    done = current;
                    previous = current;
                    current = null;
                }
            }
            speaking = done != null ? done : current;
            if (!askedMore && queue.isEmpty()) {
                askedMore = true;
                needMore = true;
            }
            last = lastQueued;
            ended = exhausted && current == null && queue.isEmpty();
        }
        if (listener != null && started != null) {
            listener.onContentChange(started);
        }
        if (progressListener != null && speaking != null) {
            progressListener.onSpeakProgress(speaking, progress);
        }
        if (listener != null && done != null) {
            listener.onContentComplete(done);
        }
        if (ended) {
            setStatus(TTSStatus.Stop);
            return;
        }
        if (listener != null && needMore) {
            listener.onNeedMoreContent(last == null ? LoadDirction.next_here : LoadDirction.next, last);
        }
        schedule();
    }
}
