/*
 * Instances are immutable: useForNull returns a new builder with the same prefix. join writes the
 * prefix, then each part's text separated by commas without spaces. For example,
 * of("ids:").useForNull("-").join(1, null, 3) gives "ids:1,-,3". Null or empty parts give the
 * prefix alone.
 */
package com.quavatro.cyvozo.base.utils.guava;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Joins values into one text: the prefix, then the values separated by commas; nulls become the
 * useForNull text (by default "null").
 */
public final class ObjectStringBuilder {

    private final String prefix;
    private final String nullText;

    private ObjectStringBuilder(String prefix, String nullText) {
        this.prefix = prefix == null ? "" : prefix;
        this.nullText = nullText;
    }

    public static ObjectStringBuilder of(String prefix) {
        return new ObjectStringBuilder(prefix, "null");
    }

    public ObjectStringBuilder useForNull(String text) {
        return new ObjectStringBuilder(prefix, text);
    }

    public String join(Object... parts) {
        return join(parts == null ? null : Arrays.asList(parts));
    }

    public String join(Iterable<?> parts) {
        StringBuilder sb = new StringBuilder(prefix);
        if (parts != null) {
            Iterator<?> it = parts.iterator();
            while (it.hasNext()) {
                Object part = it.next();
                sb.append(part == null ? nullText : String.valueOf(part));
                // Looks ahead before writing the comma, so the text never ends with one.
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
        }
        return sb.toString();
    }
}
