package animdrawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A frame animation read from a cached ad file: a zip of frame images, played in the order of the
 * entry names, each for FRAME_DURATION milliseconds.
 */
public class AnimDrawable extends AnimationDrawable {
    public static final int FRAME_DURATION = 100;

    private AnimFinishListener finishListener;

    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (finishListener != null) {
                finishListener.onFinished();
            }
        }
    };

    public AnimDrawable(File file) throws IOException {
        try (ZipFile zip = new ZipFile(file)) {
            List<String> names = new ArrayList<>();
            for (ZipEntry entry : Collections.list(zip.entries())) {
                if (!entry.isDirectory()) {
                    names.add(entry.getName());
                }
            }
            Collections.sort(names);
            for (String name : names) {
                Bitmap frame = BitmapFactory.decodeStream(zip.getInputStream(zip.getEntry(name)));
                if (frame != null) {
                    addFrame(new BitmapDrawable(frame), FRAME_DURATION);
                }
            }
        }
        if (getNumberOfFrames() == 0) {
            throw new IOException("no frames in " + file);
        }
    }

    /**
     * Total time of one run in milliseconds.
     */
    public int getDuration() {
        int total = 0;
        for (int i = 0; i < getNumberOfFrames(); i++) {
            total += getDuration(i);
        }
        return total;
    }

    public void setFinishListener(AnimFinishListener listener) {
        finishListener = listener;
    }

    @Override
    public boolean selectDrawable(int index) {
        boolean changed = super.selectDrawable(index);
        // A one-shot run ends once its last frame has been shown for its duration.
        if (isOneShot() && index == getNumberOfFrames() - 1 && finishListener != null) {
            unscheduleSelf(finishRunnable);
            scheduleSelf(finishRunnable, SystemClock.uptimeMillis() + getDuration(index));
        }
        return changed;
    }
}
