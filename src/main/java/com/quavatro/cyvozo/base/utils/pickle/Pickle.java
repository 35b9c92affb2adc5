/*
 * Persists objects under string keys by serializing them, encrypting the text with the key, and
 * handing the result to a storage backend; reads run the same steps in reverse. A failure at any
 * stage is swallowed, so writes report false and reads return null. All instances share one lazily
 * created scheduler, and putAsync runs writes on it.
 */
package com.quavatro.cyvozo.base.utils.pickle;

import com.quavatro.cyvozo.base.utils.concurrent.InkeThreadFactory;
import com.quavatro.cyvozo.base.utils.concurrent.ThreadPoolExecutors;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;

import java.lang.reflect.Type;
import java.util.concurrent.Callable;

import rx.Scheduler;
import rx.Single;
import rx.schedulers.Schedulers;

/**
 * 持久化对象工具类。
 * 本类负责将指定对象持久化到一个持久化存储实现上。
 * 对象的持久化过程暂时不考虑持久化异常，因此对象是否成功持久化到持久化存储上很难被确定。如有必要，使用方需自行检查存储。
 * 同时，对象的读取过程还是未加锁的。也就是说，同时读写同一个对象时，所读取对象可能是一个错误数据。
 */
public class Pickle {
    /**
     * The scheduler is built inside get() from a pool created with a size argument of 1 and a
     * named thread factory; the memoize and synchronizedSupplier wrappers make the first
     * scheduler() call create it and later calls reuse it, even when first calls race.
     */
    private final static Supplier<Scheduler> schedulerSupplier =
            Suppliers.memoize(Suppliers.synchronizedSupplier(new Supplier<Scheduler>() {
                @Override
                public Scheduler get() {
                    return createScheduler();
                }

                public Scheduler createScheduler() {
                    return Schedulers.from(ThreadPoolExecutors.newThreadPool(1,
                            new InkeThreadFactory("PickleThread-", 10, false)));
                }
            }));

    private final Serializer serializer;
    private final Cipher cipher;
    private final Storage store;

    /**
     * The constructor is package-private, so instances come from within this package. put uses the
     * collaborators in the order serializer, cipher, store; get uses them in the reverse order.
     */
    Pickle(final Serializer serializer, final Cipher cipher, final Storage store) {
        this.serializer = serializer;
        this.cipher = cipher;
        this.store = store;
    }

    /**
     * Returns store.save's own result, or false if serialize, encrypt or save throws, so a false
     * result doesn't tell which step failed.
     */
    public <T> boolean put(final String key, final T value) {
        try {
            String data = serializer.serialize(value);
            data = cipher.encrypt(key, data);
            return store.save(key, data);
        } catch (final Exception e) {
            return false; // 暂时不理会存储异常，强行顺利完成流程
        }
    }

    /**
     * Returns null when load throws, when nothing is stored, or when decrypt or deserialize
     * throws; a caller therefore can't tell a missing key from corrupt data.
     */
    @SuppressWarnings("TryWithIdenticalCatches")
    public <T> T get(final String key, final Type type) {
        String data;
        try {
            data = store.load(key);
        } catch (final Exception e) {
            return null;
        }

        // A null or zero-length load result counts as absent and skips the cipher entirely.
        if (isEmpty(data)) {
            return null; // 没有数据
        }

        try {
            data = cipher.decrypt(key, data);
            return serializer.deserialize(data, type);
        } catch (final Exception e) {
            // 暂时不处理数据解密错误，仅仅屏蔽掉错误
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    public <T> T getAs(final String key, final Class<? extends T> type) {
        return (T) get(key, type);
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(final String key, final T defValue) {
        // The runtime class of defValue is the deserialization target, so defValue must not be
        // null (getClass would throw), and a subclass default reads the data as that subclass.
        final T v = (T) getAs(key, defValue.getClass());
        return v == null ? defValue : v;
    }

    /**
     * Checks the store only: a key whose data can't be decrypted still returns true while get
     * returns null.
     */
    public boolean contains(final String key) {
        return this.store.contains(key);
    }

    public static Scheduler scheduler() {
        return schedulerSupplier.get();
    }

    /**
     * Nothing runs until subscription; then put runs on the shared scheduler. Because put catches
     * its exceptions, the Single emits false rather than an error.
     */
    public <T> Single<Boolean> putAsync(final String key, final T value) {
        return Single.fromCallable((Callable<Boolean>) () -> Pickle.this.put(key, value)).subscribeOn(scheduler());
    }

    private static boolean isEmpty(final String text) {
        return text == null || text.length() == 0;
    }
}
