package com.wellara.chorus.utils;

import com.quavatro.cyvozo.base.utils.guava.Preconditions;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.json.SafeJsonUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;

public final class RegisterStorageTask implements Callable {
    final DiscardStorageClear clear;
    final com.quavatro.cyvozo.storage.StorageLocation storage;

    public RegisterStorageTask(DiscardStorageClear clear, com.quavatro.cyvozo.storage.StorageLocation storage) {
        this.clear = clear;
        this.storage = storage;
    }

    @Override
    public final Object call()
            throws Exception {
        DiscardStorageClear.RegisterStorageItem item = new DiscardStorageClear.RegisterStorageItem(this.storage);
        File file = this.clear.discardStorage.resolve(item.getKey());

        CharSequence json = SafeJsonUtils.toJson(item);
        // Uses the platform default charset; whatever reads this file back must decode with the
        // same one.
        Charset charset = Charset.defaultCharset();
        BufferedWriter writer = null;
        try {
            Preconditions.checkNotNull(file);
            Preconditions.checkNotNull(charset);
            // Opening with append false truncates the file named by the path hash, so a new
            // registration replaces the earlier record.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false), charset));
            // Copies the JSON in 2048-char chunks; 5000 chars are written as 2048, 2048, then the
            // final 904.
            char[] buffer = new char[2048];
            int i = 0;
            for (int j = 0; j < json.length(); j++) {
                char c = json.charAt(j);
                if (i < 2048) {
                    buffer[i] = c;
                    i++;
                } else {
                    writer.write(buffer, 0, i);
                    buffer[0] = c;
                    i = 1;
                }
            }
            if (i > 0) {
                writer.write(buffer, 0, i);
            }

        } finally {
            IoUtils.closeQuietly(writer);
        }

        return null;
    }
}
