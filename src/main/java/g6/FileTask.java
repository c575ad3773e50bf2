/*
 * Copies one file into a backup folder on a new thread, in three steps: read it, re-encode it if
 * asked, and write it, gzip-compressed if asked. The result goes both to BaseTask.finish and to
 * the optional TaskEventListener, and a failure in any step ends with EVENT_FAILED. init must be
 * called before execution, because copy and getTargetPath use dir and file.
 */
package g6;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import task.BaseTask;

/**
 * Copies one file into a folder on a worker thread (a backup): re-encoded from UTF-8 text to
 * fileEncoder when one is given, gzip-compressed (name + ".gz") when asked. Tells its listener
 * 0 when done, 5 when it failed.
 */
public class FileTask extends BaseTask {

    public static final int EVENT_DONE = 0;
    public static final int EVENT_FAILED = 5;

    protected String dir;
    protected String file;
    protected String fileEncoder;
    protected boolean compress;
    private TaskEventListener eventListener;

    public void init(String dir, String file, String fileEncoder, boolean compress) {
        this.dir = dir;
        this.file = file;
        this.fileEncoder = fileEncoder;
        this.compress = compress;
    }

    public void setEventListener(TaskEventListener listener) {
        this.eventListener = listener;
    }

    /** Where the copy is written. */
    public String getTargetPath() {
        // Only the file's own name is kept; for example, dir "/bak" and file "/a/b.txt" with
        // compress set give "/bak/b.txt.gz".
        String name = new File(file).getName();
        // A separator is added only when dir does not already end with one, so "/bak/" and "/bak"
        // give the same target.
        String folder = dir.endsWith(File.separator) ? dir : dir + File.separator;
        return folder + name + (compress ? ".gz" : "");
    }

    @Override
    protected void onExecute() {
        // A new thread is made for each run, so onExecute returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    copy();
                    // finish runs before the listener, both on the worker thread, so listeners
                    // must not touch the UI directly.
                    finish(true, getTargetPath());
                    if (eventListener != null) {
                        eventListener.onEvent(EVENT_DONE, getTargetPath());
                    }
                } catch (Exception e) {
                    finish(false, e);
                    if (eventListener != null) {
                        eventListener.onEvent(EVENT_FAILED, e);
                    }
                }
            }
        }, "FileTask").start();
    }

    private void copy() throws Exception {
        // A missing file or unset fields throw here, which reaches the catch block as an
        // EVENT_FAILED.
        if (file == null || dir == null || !FILE.isExist(file)) {
            throw new IllegalStateException("nothing to copy: " + file);
        }
        byte[] data = read(file);
        if (fileEncoder != null && !fileEncoder.isEmpty()) {
            // The bytes are read as UTF-8 text and written in fileEncoder. An unknown charset name
            // throws, and that ends as a failure.
            data = new String(data, StandardCharsets.UTF_8).getBytes(Charset.forName(fileEncoder));
        }
        String target = getTargetPath();
        // Creates the target's folder before it is opened.
        FILE.createDirWithFile(target);
        OutputStream out = new FileOutputStream(target);
        try {
            if (compress) {
                // out is replaced by the gzip wrapper, so the finally block closes the outer
                // stream and the gzip data gets written out.
                out = new GZIPOutputStream(out);
            }
            out.write(data);
            out.flush();
        } finally {
            Util.close(out);
        }
    }

    private static byte[] read(String path) throws Exception {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            // The whole file is held in memory; read returns -1 at the end of the file, which
            // stops the loop.
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            return buf.toByteArray();
        } finally {
            Util.close(in);
        }
    }
}
