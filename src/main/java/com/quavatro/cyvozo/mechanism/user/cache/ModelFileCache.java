/*
 * Persists one model as UTF-8 JSON in a single file through Gson. read deserializes the file,
 * write serializes over it or deletes it for null, and load and save forward to those two. Both
 * are synchronized on the instance, so writes through one object never interleave, but separate
 * instances on the same path share no lock.
 */
package com.quavatro.cyvozo.mechanism.user.cache;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * A model kept as JSON in a file.
 */
public class ModelFileCache<T> implements ModelCache<T> {

    private final String path;
    private final Class<T> type;
    private final Gson gson = new Gson();

    public ModelFileCache(String path, Class<T> type) {
        this.path = path;
        this.type = type;
    }

    /**
     * The saved model, or null when there is none or it cannot be read.
     */
    public synchronized T read() {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Saves model (null deletes the file); false when it could not be written.
     */
    public synchronized boolean write(T model) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (model == null) {
            // True means no file remains afterwards, including when there was none to delete.
            return !file.exists() || file.delete();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked; if the folder is still missing, the stream
            // below throws and write returns false.
            parent.mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            gson.toJson(model, writer);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    @Override
    public T load() {
        return read();
    }

    @Override
    public void save(T model) {
        // The boolean from write is not passed on, so a caller of save cannot tell that a write
        // failed.
        write(model);
    }
}
