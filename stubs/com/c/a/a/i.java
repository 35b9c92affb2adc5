// Stand-in for a Booster-style thread shim (com.c.a.a, not served by any registry; its public
// name is not known, so it keeps the name the code uses): a Thread whose name is the caller's
// prefix followed by the thread's name.
package com.c.a.a;

public class i extends Thread {

    public i(Runnable target, String prefix) {
        super(target);
        setName(makeName(getName(), prefix));
    }

    public i(Runnable target, String name, String prefix) {
        super(target, makeName(name, prefix));
    }

    /** Renames thread to prefix + its name (unless it already starts so); returns thread. */
    public static Thread a(Thread thread, String prefix) {
        thread.setName(makeName(thread.getName(), prefix));
        return thread;
    }

    static String makeName(String name, String prefix) {
        if (prefix == null || prefix.isEmpty()) {
            return name;
        }
        if (name == null || name.isEmpty()) {
            return prefix;
        }
        return name.startsWith(prefix) ? name : prefix + name;
    }
}
