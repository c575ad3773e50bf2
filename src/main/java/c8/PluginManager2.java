/*
 * Turns a downloaded package into an installed plugin folder: both public entry points work out
 * the package path, version and description and pass them to install, which copies the package and
 * then writes a JSON manifest. The entry points are synchronized on the singleton, so two installs
 * don't interleave.
 */
package c8;

import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginManager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Installs a downloaded plugin package: the package (code plugins) goes to
 * files/plugins/NAME/plugin.apk and a plugin.meta manifest is written beside it (see
 * PluginManager).
 */
public class PluginManager2 {

    private static final PluginManager2 INSTANCE = new PluginManager2();

    public static PluginManager2 getInstance() {
        return INSTANCE;
    }

    /** Installs the package infor downloaded for plugin; false when it is missing or cannot be copied. */
    public synchronized boolean installPlugin(AbsPlugin plugin, FileDownloadInfor infor) {
        if (plugin == null || infor == null) {
            return false;
        }
        return install(plugin.getName(), FileDownloadConfig.getDownloadFullPath(infor.mFileName),
                infor.mVersion, infor.mDesc, plugin.getType());
    }

    /** Replaces the installed plugin with its newer downloaded package. */
    public synchronized boolean upgradePlugin(AbsPlugin plugin) {
        if (plugin == null) {
            return false;
        }
        String path = FileDownloadConfig.getDownloadFullPath(plugin.getName());
        FileDownloadInfor infor = com.torbedor.iReader.fileDownload.FileDownloadManager.getInstance().getProperty(path);
        // Without download info the plugin's own version and an empty description are recorded.
        double version = infor != null ? infor.mVersion : plugin.getVersion();
        String desc = infor != null ? infor.mDesc : "";
        return install(plugin.getName(), path, version, desc, plugin.getType());
    }

    private boolean install(String name, String packagePath, double version, String desc, int type) {
        File source = new File(packagePath);
        // A missing package file fails before any folder is created.
        if (!source.isFile()) {
            return false;
        }
        File dir = new File(PluginManager.getPluginDir(name));
        // An existing folder is reused; the package and manifest files in it are overwritten.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        // Resource plugins get only the manifest; for every other type a failed copy returns here,
        // before the manifest is written.
        if (type != AbsPlugin.TYPE_RESOURCE && !copy(source, new File(dir, "plugin.apk"))) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(new File(dir, "plugin.meta"))) {
            JSONObject meta = new JSONObject();
            meta.put("name", name);
            // The version is stored as text from String.valueOf, so a version of 2 is written as
            // "2.0".
            meta.put("version", String.valueOf(version));
            meta.put("desc", desc == null ? "" : desc);
            meta.put("type", type);
            out.write(meta.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean copy(File from, File to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop; the 8 KB buffer bounds memory
            // whatever the package size.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
