/*
 * Maps file paths to cached objects, using the default pickle store keyed by path first and a
 * legacy Java-serialized file at the same path as a fallback. When an object is read from a legacy
 * file it is copied into the pickle store, and the file is deleted unless the object is a
 * UserModel or LoginResultModel. Saving always goes to the pickle store and also writes the file
 * only for those two model types, so their files stay on disk alongside the pickle entry. The path
 * helpers build the file names that callers pass in as keys.
 */
package com.quavatro.cyvozo.common.util;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.storage.StorageDirs;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.config.Pickles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@Deprecated
public class LocalObjectCache {
    /**
     * Null or empty paths do nothing; otherwise both the pickle entry and a plain file at the path
     * are removed, and a directory at that path is left alone.
     */
    public static void remove(String path) {
        if (!TextUtils.isEmpty(path)) {
            Pickles.getDefaultPickle().remove(path);
            File f = new File(path);
            if (f.exists() && f.isFile()) {
                f.delete();
            }
        }
    }

    public static Object read(String path, Class<?> pHintType) {
        Object obj = null;
        try {
            // Any exception from the pickle lookup is swallowed and treated like a miss, so a null
            // or failing lookup falls through to the legacy file; pHintType is used only by the
            // pickle store.
            obj = Pickles.getDefaultPickle().get(path, pHintType);
        } catch (Exception e) {
        }
        return obj == null ? readFile(path) : obj;
    }

    // Reads the legacy serialized file and moves its content into the pickle store.
    @Deprecated
    static Object readFile(String path) {
        File f = new File(path);
        // A missing file returns null without touching the pickle store.
        if (!f.exists()) {
            return null;
        }
        Object obj = null;
        ObjectInputStream objInStream = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            objInStream = new ObjectInputStream(in);
            obj = objInStream.readObject();
            // A failed migration is ignored and the object read from the file is still returned.
            try {
                storeNonUserObject(path, obj);
            } catch (Exception e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // On OutOfMemoryError the partly read result is dropped and null is returned; other
            // exceptions keep the null obj set before the read.
            obj = null;
        } finally {
            IoUtils.closeQuietly(objInStream);
            IoUtils.closeQuietly(in);
        }
        return obj;
    }

    /**
     * The pickle put runs first; if it throws, the delete is skipped and the file survives for the
     * next read.
     */
    private static void storeNonUserObject(String path, Object obj) {
        Pickles.getDefaultPickle().put(path, obj);
        if (!isPersistentModel(obj)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Synchronized on the class, so concurrent saves don't interleave file writes; a null or empty
     * path or a null object does nothing and does not clear an existing entry.
     */
    public static synchronized void save(String path, Object obj) {
        if (!TextUtils.isEmpty(path)) {
            if (obj != null) {
                try {
                    // A pickle failure is ignored, and persistent models are still written to
                    // their file.
                    Pickles.getDefaultPickle().put(path, obj);
                } catch (Exception e) {
                }
                if (isPersistentModel(obj)) {
                    writeFile(path, obj);
                }
            }
        }
    }

    /**
     * Objects of these two types are kept both in the pickle store and as a serialized file.
     */
    private static boolean isPersistentModel(Object obj) {
        return (obj instanceof UserModel) || (obj instanceof LoginResultModel);
    }

    /**
     * Creates missing parent directories and writes nothing if they still don't exist; any old
     * file is deleted before the new write.
     */
    @Deprecated
    static void writeFile(String path, Object obj) {
        if (!TextUtils.isEmpty(path)) {
            if (obj != null) {
                File f = new File(path);
                if (!f.getParentFile().exists()) {
                    f.getParentFile().mkdirs();
                }
                if (f.getParentFile().exists()) {
                    if (f.exists()) {
                        f.delete();
                    }
                    FileOutputStream output = null;
                    ObjectOutputStream objectOutput = null;
                    try {
                        output = new FileOutputStream(path);
                        objectOutput = new ObjectOutputStream(output);
                        objectOutput.writeObject(obj);
                        IoUtils.closeQuietly(objectOutput);
                        IoUtils.closeQuietly(output);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On an exception the partly written file is deleted, so a later readFile
                        // sees no file instead of a truncated one; after an OutOfMemoryError the
                        // file is left as it is.
                        if (f.exists()) {
                            f.delete();
                        }
                        IoUtils.closeQuietly(objectOutput);
                        IoUtils.closeQuietly(output);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        IoUtils.closeQuietly(objectOutput);
                        IoUtils.closeQuietly(output);
                    } catch (Throwable e) {
                        IoUtils.closeQuietly(objectOutput);
                        IoUtils.closeQuietly(output);
                        // Any other Throwable is rethrown after both streams are closed.
                        throw e;
                    }
                }
            }
        }
    }

    public static String getLoginResultPath() {
        return StorageDirs.getUserDir() + File.separator + "loginresult.cache";
    }

    public static String getLoginResultVisitorPath() {
        return StorageDirs.getUserDir() + File.separator + "loginresult-visitor.cache";
    }

    /**
     * The uid is joined to the name with no separator, so uid 42 gives
     * "<userDir>/42usermodel.cache".
     */
    public static String getUserModelPath(int uid) {
        return StorageDirs.getUserDir() + File.separator + uid + "usermodel.cache";
    }

    public static String getLoginTypePath() {
        return StorageDirs.getUserDir() + File.separator + "logintype.cache";
    }

    public static String getUserBindPhonePath(int userId) {
        // As with getUserModelPath, the id comes straight before the name, and this name has no
        // extension.
        return StorageDirs.getUserDir() + File.separator + userId + "user_bind_phonenum";
    }

    public static String getRankLevelResourcePath() {
        return StorageDirs.getCacheDir() + File.separator + "rankLevelResourceV1.cache";
    }

    public static String getAccompanyDownloadPath() {
        return StorageDirs.getCacheDir() + File.separator + "accompanyDownloaded.cache";
    }
}
