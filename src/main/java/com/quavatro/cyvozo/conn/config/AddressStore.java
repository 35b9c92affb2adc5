/*
 * Persists a list of host:port addresses as one preference string and keeps an in-memory copy of
 * it. save writes the entries as "host:port;" pieces and then replaces the cached list under the
 * instance lock. load returns the cached list if one is set. Otherwise it splits the stored string
 * on ";", parses each piece and drops any piece that fails. A loaded list is cached only when it
 * is non-empty, so an empty store is read from preferences again on every load.
 */
package com.quavatro.cyvozo.conn.config;

import android.text.TextUtils;

import com.wellara.conn.core.address.RemoteAddress;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.common.collect.FluentIterable;
import com.quavatro.cyvozo.common.collect.Iterables;

import java.util.List;

public class AddressStore {

    private final PreferenceHelper.PersistedStringSetting prefs;
    private List<RemoteAddress> addresses;

    AddressStore(String prefKeyUaHost) {
        this.prefs = PreferenceHelper.forString(prefKeyUaHost, "");
    }

    public void save(List<RemoteAddress> addresses) {
        StringBuilder builder = new StringBuilder();
        for (RemoteAddress address : addresses) {
            // Each entry ends with ";", so two addresses give "a:80;b:81;". In load, String.split
            // drops the trailing empty piece.
            builder.append(toConfigString(address)).append(";");
        }
        prefs.setStoredValue(builder.toString());
        synchronized (this) {
            this.addresses = addresses;
        }
    }

    private String toConfigString(RemoteAddress address) {
        return address.host + ":" + address.port;
    }

    /**
     * Returns null unless the text is exactly host:port with a non-empty host and a port above
     * zero. For example, "a:0" fails the port check and "a:b:1" fails the length check. Every
     * exception is caught here, so load's null filter removes bad pieces. This includes the empty
     * string that an empty preference yields.
     */
    private RemoteAddress parse(String raw) {
        try {
            String[] parts = raw.split(":");
            com.quavatro.cyvozo.base.utils.guava.Preconditions.checkArgument(parts.length == 2);
            String host = parts[0];
            com.quavatro.cyvozo.base.utils.guava.Preconditions.checkArgument(!TextUtils.isEmpty(host));
            int port = Integer.parseInt(parts[1]);
            com.quavatro.cyvozo.base.utils.guava.Preconditions.checkArgument(port > 0);
            return new RemoteAddress(host, port);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<RemoteAddress> load() {
        synchronized (this) {
            // The list is parsed outside the lock, so two threads can both parse it; the last one
            // to assign in the second block wins.
            if (addresses != null) return addresses;
        }
        List<RemoteAddress> loaded = FluentIterable.of(prefs.getStoredValue().split(";"))
                .transform(s -> AddressStore.this.parse(s))
                .filter(Iterables.notNullPredicate())
                .toList();
        synchronized (this) {
            // An empty result leaves addresses null, so a later load retries the preference.
            if (!CollectionUtils.isEmpty(loaded)) {
                addresses = loaded;
            }
        }
        return loaded;
    }
}
