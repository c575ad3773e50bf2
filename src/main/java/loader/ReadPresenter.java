package loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ap.android.trunk.sdk.core.utils.pool.APThreadPool;
import com.ap.android.trunk.sdk.dynamic.IModuleLoaderListener;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads one dynamic module (a dex/jar/apk file) into a class loader. A persistent load first
 * copies the file into the app's private module dir, so the module outlives the source file.
 * The listener hears on the main thread; a module already loaded is handed back at once.
 */
public class ReadPresenter {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String module;
    private ClassLoader classLoader;

    public ReadPresenter(String module) {
        this.module = module;
    }

    public void load(final Context context, final String path, final boolean persistent,
                     final IModuleLoaderListener listener) {
        if (classLoader != null) {
            notify(listener, classLoader, null);
            return;
        }
        APThreadPool.getInstance().exec(new Runnable() {
            @Override
            public void run() {
                try {
                    File source = new File(path);
                    if (!source.isFile()) {
                        throw new Exception("module file not found: " + path);
                    }
                    // one load of the module at a time writes its file and makes its loader: a
                    // load that waited finds the loader made and leaves the file alone
                    synchronized (ReadPresenter.this) {
                        if (classLoader == null) {
                            File dir = context.getDir("ap_dynamic", Context.MODE_PRIVATE);
                            File file = source;
                            if (persistent) {
                                file = new File(dir, module + ".jar");
                                copy(source, file);
                            }
                            // Android 14+ refuses writable dex files.
                            file.setReadOnly();
                            File optDir = new File(dir, "opt");
                            optDir.mkdirs();
                            classLoader = new DexClassLoader(file.getAbsolutePath(), optDir.getAbsolutePath(),
                                    null, context.getClassLoader());
                        }
                    }
                    ReadPresenter.notify(listener, classLoader, null);
                } catch (Throwable e) {
                    ReadPresenter.notify(listener, null, e.toString());
                }
            }
        });
    }

    private static void copy(File from, File to) throws Exception {
        if (to.exists()) {
            to.delete();
        }
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static void notify(final IModuleLoaderListener listener, final ClassLoader loader, final String error) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (loader != null) {
                    listener.onLoaded(loader);
                } else {
                    listener.onFailed(error);
                }
            }
        });
    }
}
