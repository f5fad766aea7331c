/*
 * Manages one process-wide cache folder under a root path. The first getInstance call fixes the
 * root. getCacheDirectory creates its cache subfolder on demand. clearExpiredCache queues entries
 * older than a day for deletion on the TaskExecutor pool. Deletion runs recursively off the
 * calling thread, and failures are only logged.
 */
package com.cysarel.net;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public final class CacheDir {
    private static CacheDir instance;
    private String rootDir;

    private CacheDir(String root) {
        rootDir = root + File.separator + "GALROVELAds";
    }

    /**
     * An empty root path falls back to external storage, and only the first call's value is used.
     */
    public static CacheDir getInstance(String rootPath) {
        if (instance == null) {
            if (TextUtils.isEmpty(rootPath)) {
                rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            instance = new CacheDir(rootPath);
        }
        return instance;
    }

    /**
     * Returns true when the folder already exists or mkdirs created it; false means the path
     * cannot be used.
     */
    private boolean ensureDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return false;
            }
        }
        return true;
    }

    private void deleteAsync(final String path) {
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                try {
                    deleteRecursive(path);
                } catch (Exception e) {
                    Log.e("FileStore", "delete file failed: ", e);
                }
            }
        });

    }

    /**
     * Deletes depth-first, children before their folder, because File.delete removes only empty
     * directories.
     */
    private void deleteRecursive(String path) {
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                for (File child : children) {
                    deleteRecursive(child.getPath());
                }
                file.delete();
            } else {
                file.delete();
            }
        }
    }


    /**
     * Returns null when the folder cannot be created, so callers must check before using the path.
     */
    public String getCacheDirectory() {
        String dirname = rootDir + File.separator + "cache";
        if (!ensureDirectory(dirname)) {
            return null;
        }
        return dirname;
    }

    public void clearExpiredCache() {
        if (getCacheDirectory() != null) {
            File cache = new File(getCacheDirectory());
            if (cache.exists()) {
                File[] files = cache.listFiles();
                for (int i = 0; files != null && i < files.length; ++i) {
                    File file = files[i];
                    // 86400000 ms is 24 hours; a file last modified 25 hours ago gives 90000000,
                    // which exceeds it, so the file is deleted.
                    if (System.currentTimeMillis() - file.lastModified() > 86400000) {
                        deleteAsync(file.getPath());
                    }
                }
            }
        }

    }
}
