package com.jl.common.event;

import android.content.Context;

import com.jl.common.tools.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Unsent events kept in one file in the app's files folder. Only EventQueue's thread uses it.
 */
final class EventStorage {
    private static final String FILE_NAME = "jl_events.dat";

    private EventStorage() {
    }

    private static File file(Context context) {
        return new File(context.getFilesDir(), FILE_NAME);
    }

    /**
     * Adds the collection to what is stored. True when written (or nothing to write).
     */
    static boolean saveEventToDisk(Context context, EventCollection collection) {
        if (context == null) {
            return false;
        }
        if (collection == null || collection.isEmpty()) {
            return true;
        }
        EventCollection all = read(context);
        all.add(collection);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context)))) {
            out.writeObject(all);
            return true;
        } catch (Exception e) {
            Logger.warning(Logger.STORE_TAG, "Save events to disk exception", e);
            return false;
        }
    }

    /**
     * What is stored (an empty collection when nothing is), and the store emptied.
     */
    static EventCollection readAndClearStore(Context context) {
        if (context == null) {
            return new EventCollection();
        }
        EventCollection collection = read(context);
        file(context).delete();
        return collection;
    }

    private static EventCollection read(Context context) {
        File file = file(context);
        if (!file.exists()) {
            return new EventCollection();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            Object object = in.readObject();
            if (object instanceof EventCollection) {
                return (EventCollection) object;
            }
        } catch (Exception e) {
            Logger.warning(Logger.STORE_TAG, "Read events from disk exception", e);
        }
        return new EventCollection();
    }
}
