/*
 * Keeps key-value data for the app, either in one private SharedPreferences file or as one file
 * per key in the storage cache directory. Every put method writes into one shared pending editor,
 * guarded by lock. Nothing reaches preferences until commitEdits or applyEdits, which end the
 * batch so the next put opens a new editor. Reads go straight to the stored preferences, so values
 * still pending are not visible yet. File-cached values skip the editor and are written at once,
 * under a file name taken from the key's hashCode.
 */
package com.quavatro.cyvozo.mechanism.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.storage.StorageDirs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 缓存器
 *
 */
@Deprecated
public final class PreferenceCache {

    private static PreferenceCache instance = null;
    private static final Object lock = new Object();
    private Context context;
    /**
     * Shared by all put methods; null means no batch is open. Reads and changes happen only while
     * holding lock.
     */
    private SharedPreferences.Editor pendingEditor = null;

    private PreferenceCache(Context context) {
        this.context = context;
    }

    /**
     * Created lazily on first use with the context from ContextUtils. The whole body runs under
     * the class lock.
     */
    public static PreferenceCache getInstance() {
        synchronized (PreferenceCache.class) {
            if (instance == null) {
                synchronized (PreferenceCache.class) {
                    if (instance == null) {
                        // The application context comes from ContextUtils; if that is null, every
                        // getter returns its default and the preference put methods store nothing.
                        instance = new PreferenceCache(ContextUtils.getContext());
                    }
                }
            }

            return instance;
        }
    }

    public SharedPreferences getPreferences() {
        SharedPreferences preferences = getAppContext().getSharedPreferences("duomi_share_preference", Context.MODE_PRIVATE);
        return preferences;
    }

    private Context getAppContext() {
        return this.context;
    }

    /**
     * 在提交编辑过之后返回
     *
     */
    public boolean commitEdits() {
        boolean tag = false;

        try {
            synchronized (lock) {
                if (null != pendingEditor) {
                    // The editor is cleared only if commit reports success. After a failure the
                    // same pending values stay queued, so a later commit retries them together
                    // with any newer puts. Exceptions are printed and give false.
                    if ((tag = pendingEditor.commit())) {
                        pendingEditor = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tag;
    }

    public void applyEdits() {
        synchronized (lock) {
            if (null != this.pendingEditor) {
                // apply writes asynchronously and returns at once; the editor is dropped right
                // away, so later puts start a fresh batch.
                pendingEditor.apply();
                pendingEditor = null;
            }
        }
    }

    public String getString(String key, String defaultValue) {
        if (this.getAppContext() == null) {
            return defaultValue;
        }
        String tag = this.getPreferences().getString(key, defaultValue);
        // A stored empty string counts as missing: with "" stored and default "x", the result is
        // "x".
        if (TextUtils.isEmpty(tag)) {
            return defaultValue;
        }
        return tag;
    }

    /**
     * baseCache 为 true 时从 SharedPreferences 读取，否则从缓存文件读取
     */
    public String getCachedString(String cacheKey, boolean baseCache) {
        if (null == cacheKey || getAppContext() == null) {
            return null;
        }

        // 对于基础缓存选择
        if (baseCache) {
            // No default is given here, so an absent key yields null.
            String cacheValue = this.getPreferences().getString(cacheKey, null);
            if (cacheValue != null)
                return cacheValue;
            return null;
        }

        // The name is the decimal hashCode and may be negative, e.g. "-1234"; keys sharing a
        // hashCode map to the same file.
        String hashCodeFileName = String.valueOf(cacheKey.hashCode());
        File file = new File(StorageDirs.getCacheDir().concat(hashCodeFileName));

        if (file.exists()) {
            byte[] buffer = null;
            FileInputStream fis = null;
            ByteArrayOutputStream bos = null;

            try {
                fis = new FileInputStream(file);
                buffer = new byte[4096];
                bos = new ByteArrayOutputStream();
                int n;
                // Copies the file in 4 KB chunks until read returns -1, then decodes the bytes
                // with the platform default charset.
                while ((n = fis.read(buffer)) != -1) {
                    bos.write(buffer, 0, n);
                    bos.flush();
                }
                return new String(bos.toByteArray());
            } catch (FileNotFoundException fe) {
                fe.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // Both streams are closed in finally whether reading worked or not; close errors
                // are only printed.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (this.getAppContext() == null) {
            return defaultValue;
        }
        return this.getPreferences().getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        if (this.getAppContext() == null) {
            return defaultValue;
        }

        return this.getPreferences().getInt(key, defaultValue);
    }

    public long getLong2(String key, long defaultValue) {
        if (this.getAppContext() == null) {
            return defaultValue;
        }
        return this.getPreferences().getLong(key, defaultValue);
    }

    public boolean putInt(String key, int value) {
        // True means the value is queued in the pending editor, not saved; false only when there
        // is no context.
        boolean tag = false;
        if (this.getAppContext() != null) {
            synchronized (lock) {
                if (pendingEditor == null) {
                    pendingEditor = getPreferences().edit();
                }
                pendingEditor.putInt(key, value);
                tag = true;
            }
        }
        return tag;
    }

    public void putLong(String key, long value) {
        if (this.getAppContext() != null) {
            synchronized (lock) {
                if (pendingEditor == null) {
                    pendingEditor = getPreferences().edit();
                }
                pendingEditor.putLong(key, value);
            }
        }
    }

    public boolean putBytes(String key, byte[] bytes, boolean baseCache) {
        if (null == key) {
            return false;
        }

        // In preference mode this stays true unless decoding fails, including when there is no
        // context and nothing is queued.
        boolean tag = true;

        //当为基础缓存的时候展开实作
        if (baseCache) {
            if (this.getAppContext() != null) {
                synchronized (lock) {
                    if (pendingEditor == null) {
                        pendingEditor = getPreferences().edit();
                    }

                    try {
                        // The bytes are stored as a UTF-8 string; null bytes throw inside the try
                        // and give false.
                        pendingEditor.putString(key, new String(bytes, "utf-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        tag = false;
                    }
                }
            }
            return tag;
        }

        //否则为缓存文件
        File cachedDir = new File(StorageDirs.getCacheDir());
        tag = false;
        // If the cache directory does not exist, this returns false and does not create it.
        if (cachedDir.exists()) {
            String hashCodeFileName = String.valueOf(key.hashCode());
            // Uses the same hashCode naming as getCachedString, so the value can be read back
            // under the same key.
            File cachedFile = new File(cachedDir.getAbsolutePath().concat("/").concat(hashCodeFileName));

            //如果文件并没有创建
            if (!cachedFile.exists()) {
                try {
                    cachedFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            //如果文件存在就执行像文件当中填充数据而不是新建
            FileOutputStream fos = null;
            try {
                // Opening with append false truncates the file, so each write replaces the old
                // content completely.
                fos = new FileOutputStream(cachedFile, false);
                fos.write(bytes);
                fos.flush();
                tag = true;
            } catch (Exception e) {
                e.printStackTrace();
                tag = false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return tag;
    }

    public void putString(String key, String value) {
        if (this.getAppContext() != null) {
            synchronized (lock) {
                if (pendingEditor == null) {
                    pendingEditor = getPreferences().edit();
                }
                pendingEditor.putString(key, value);
            }
        }
    }

    public boolean putBoolean(String key, boolean value) {
        boolean tag = false;
        if (this.getAppContext() != null) {
            synchronized (lock) {
                if (pendingEditor == null) {
                    pendingEditor = getPreferences().edit();
                }
                pendingEditor.putBoolean(key, value);
                tag = true;
            }
        }
        return tag;
    }
}
