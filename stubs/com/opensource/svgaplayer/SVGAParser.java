// Stand-in for SVGAPlayer's SVGAParser (com.opensource.svgaplayer, not served by any registry).
// It reads an SVGA movie from an asset, a URL (cached under the app cache dir) or a stream on a
// worker pool, decodes the movie header (view box, fps, frames) of both SVGA formats (zlib-packed
// protobuf, or a zip holding movie.binary / movie.spec) and reports on the main thread:
// onComplete with an entity (a plain one when the header cannot be read), onError when the data
// cannot be read at all. Sprites and images are not decoded.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SVGAParser {

    private static final String TAG = "SVGAParser";
    private static final int TIMEOUT_MS = 20_000;

    private static volatile ThreadPoolExecutor threadPoolExecutor;

    /** The context given to the constructor; may be null. */
    protected Context a;

    public SVGAParser(Context context) {
        this.a = context;
    }

    /** Runs every later parse on the given pool instead of the parser's own one. */
    public static void setThreadPoolExecutor(ThreadPoolExecutor executor) {
        threadPoolExecutor = executor;
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        /**
         * onError has an empty body here, so a completion may leave it out. In SVGAPlayer's
         * ParseCompletion, onError has no body, and each completion must supply one.
         */
        default void onError() {
        }
    }

    /** Parses the movie at assetsName in the app's assets. */
    public void parse(final String assetsName, final ParseCompletion callback) {
        final Context context = a;
        execute(new Runnable() {
            @Override
            public void run() {
                if (context == null || assetsName == null) {
                    notifyError(callback);
                    return;
                }
                try (InputStream in = context.getAssets().open(assetsName)) {
                    notifyResult(readAll(in), callback);
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "parse asset " + assetsName + " failed: " + e);
                    notifyError(callback);
                }
            }
        });
    }

    /**
     * Parses the movie at url. A download is kept in the cache file of the url, and later parses
     * of the same url read that file.
     */
    public void parse(final URL url, final ParseCompletion callback) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (url == null) {
                    notifyError(callback);
                    return;
                }
                String cacheKey = a(url);
                File cacheFile = b(cacheKey);
                try {
                    byte[] bytes;
                    if (cacheFile != null && cacheFile.isFile()) {
                        try (InputStream in = new FileInputStream(cacheFile)) {
                            bytes = readAll(in);
                        }
                    } else {
                        bytes = download(url);
                        writeCache(cacheFile, bytes);
                    }
                    notifyResult(bytes, callback);
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "parse url " + url + " failed: " + e);
                    notifyError(callback);
                }
            }
        });
    }

    public void parse(InputStream inputStream, String cacheKey, ParseCompletion callback) {
        parse(inputStream, cacheKey, callback, false);
    }

    /** Parses the movie read from inputStream, closing it afterwards when closeInputStream. */
    public void parse(final InputStream inputStream, final String cacheKey, final ParseCompletion callback,
                      final boolean closeInputStream) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (inputStream == null) {
                    notifyError(callback);
                    return;
                }
                try {
                    notifyResult(readAll(inputStream), callback);
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "parse stream " + cacheKey + " failed: " + e);
                    notifyError(callback);
                } finally {
                    if (closeInputStream) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
    }

    /** The cache key of url: the MD5 of its text, in hex. */
    public String a(URL url) {
        String text = url.toString();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return Integer.toHexString(text.hashCode());
        }
    }

    /** The cache file for cacheKey, under the app cache dir; null without a context. */
    public File b(String cacheKey) {
        if (a == null || a.getCacheDir() == null) {
            return null;
        }
        return new File(new File(a.getCacheDir(), "svga"), cacheKey + ".svga");
    }

    /** Decodes the cached movie of cacheKey on the calling thread; null when it is not cached. */
    public SVGAVideoEntity a(String cacheKey) {
        File file = b(cacheKey);
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = readAll(in);
            return bytes.length > 0 ? decode(bytes) : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static void execute(Runnable task) {
        ThreadPoolExecutor executor = threadPoolExecutor;
        if (executor == null) {
            synchronized (SVGAParser.class) {
                if (threadPoolExecutor == null) {
                    final AtomicInteger count = new AtomicInteger();
                    ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 30L, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(), r -> {
                                Thread thread = new Thread(r, "SVGAParser-" + count.incrementAndGet());
                                thread.setDaemon(true);
                                return thread;
                            });
                    pool.allowCoreThreadTimeOut(true);
                    threadPoolExecutor = pool;
                }
                executor = threadPoolExecutor;
            }
        }
        executor.execute(task);
    }

    private static void notifyResult(byte[] bytes, ParseCompletion callback) {
        if (bytes.length == 0) {
            notifyError(callback);
            return;
        }
        final SVGAVideoEntity entity = decode(bytes);
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(entity);
            }
        });
    }

    private static void notifyError(final ParseCompletion callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError();
            }
        });
    }

    private static byte[] download(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try (InputStream in = connection.getInputStream()) {
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
            }
            return readAll(in);
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    private static void writeCache(File cacheFile, byte[] bytes) {
        if (cacheFile == null || bytes.length == 0) {
            return;
        }
        File dir = cacheFile.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        File part = new File(cacheFile.getPath() + ".part");
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(bytes);
        } catch (IOException e) {
            part.delete();
            return;
        }
        if (!part.renameTo(cacheFile)) {
            part.delete();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- movie header decoding ----

    static SVGAVideoEntity decode(byte[] bytes) {
        SVGAVideoEntity entity = null;
        try {
            if (bytes.length >= 4 && bytes[0] == 'P' && bytes[1] == 'K' && bytes[2] == 3 && bytes[3] == 4) {
                entity = decodeZip(bytes);
            } else {
                byte[] inflated = inflate(bytes);
                entity = decodeMovieEntity(inflated != null ? inflated : bytes);
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "movie header not readable: " + e);
        }
        // A header that cannot be read still comes back as an entity here, so parse reports
        // onComplete with a plain movie. SVGAPlayer itself reports onError when it cannot decode
        // the data.
        return entity != null ? entity : SVGAVideoEntity.plain();
    }

    private static SVGAVideoEntity decodeZip(byte[] bytes) throws IOException {
        SVGAVideoEntity fromSpec = null;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String name = entry.getName();
                if (name.endsWith("movie.binary")) {
                    SVGAVideoEntity entity = decodeMovieEntity(readAll(zip));
                    if (entity != null) {
                        return entity;
                    }
                } else if (name.endsWith("movie.spec")) {
                    fromSpec = decodeSpec(new String(readAll(zip), "UTF-8"));
                }
            }
        }
        return fromSpec;
    }

    private static SVGAVideoEntity decodeSpec(String json) {
        try {
            JSONObject movie = new JSONObject(json).optJSONObject("movie");
            if (movie == null) {
                return null;
            }
            JSONObject viewBox = movie.optJSONObject("viewBox");
            float width = viewBox != null ? (float) viewBox.optDouble("width", 0) : 0f;
            float height = viewBox != null ? (float) viewBox.optDouble("height", 0) : 0f;
            return new SVGAVideoEntity(width, height, movie.optInt("fps", 0), movie.optInt("frames", 0));
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] inflate(byte[] bytes) {
        if (bytes.length < 2 || (bytes[0] & 0xff) != 0x78) {
            return null;
        }
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(bytes);
            ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length * 2);
            byte[] buffer = new byte[8192];
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
    }

    /** Reads field 2 (movie params) of the MovieEntity message; null when it is absent. */
    private static SVGAVideoEntity decodeMovieEntity(byte[] message) {
        ProtoReader reader = new ProtoReader(message, 0, message.length);
        while (reader.hasMore()) {
            int tag = reader.readVarint32();
            int field = tag >>> 3;
            int wireType = tag & 7;
            if (field == 2 && wireType == 2) {
                int length = reader.readVarint32();
                return decodeMovieParams(reader.sub(length));
            }
            reader.skip(wireType);
        }
        return null;
    }

    /** MovieParams: 1 viewBoxWidth, 2 viewBoxHeight (float), 3 fps, 4 frames (int32). */
    private static SVGAVideoEntity decodeMovieParams(ProtoReader reader) {
        float width = 0f;
        float height = 0f;
        int fps = 0;
        int frames = 0;
        while (reader.hasMore()) {
            int tag = reader.readVarint32();
            int field = tag >>> 3;
            int wireType = tag & 7;
            if (field == 1 && wireType == 5) {
                width = Float.intBitsToFloat(reader.readFixed32());
            } else if (field == 2 && wireType == 5) {
                height = Float.intBitsToFloat(reader.readFixed32());
            } else if (field == 3 && wireType == 0) {
                fps = reader.readVarint32();
            } else if (field == 4 && wireType == 0) {
                frames = reader.readVarint32();
            } else {
                reader.skip(wireType);
            }
        }
        return new SVGAVideoEntity(width, height, fps, frames);
    }

    private static final class ProtoReader {
        private final byte[] data;
        private int position;
        private final int end;

        ProtoReader(byte[] data, int position, int end) {
            this.data = data;
            this.position = position;
            this.end = end;
        }

        boolean hasMore() {
            return position < end;
        }

        private byte next() {
            if (position >= end) {
                throw new IllegalStateException("truncated message");
            }
            return data[position++];
        }

        long readVarint64() {
            long result = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                byte b = next();
                result |= (long) (b & 0x7f) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
            }
            throw new IllegalStateException("bad varint");
        }

        int readVarint32() {
            return (int) readVarint64();
        }

        int readFixed32() {
            return (next() & 0xff) | (next() & 0xff) << 8 | (next() & 0xff) << 16 | (next() & 0xff) << 24;
        }

        ProtoReader sub(int length) {
            if (length < 0 || position + length > end) {
                throw new IllegalStateException("bad length");
            }
            ProtoReader sub = new ProtoReader(data, position, position + length);
            position += length;
            return sub;
        }

        void skip(int wireType) {
            switch (wireType) {
                case 0:
                    readVarint64();
                    break;
                case 1:
                    sub(8);
                    break;
                case 2:
                    sub(readVarint32());
                    break;
                case 5:
                    sub(4);
                    break;
                default:
                    throw new IllegalStateException("unsupported wire type " + wireType);
            }
        }
    }
}
