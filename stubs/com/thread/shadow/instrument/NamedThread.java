// Stand-in for a thread-naming instrument shim (com.thread.shadow.instrument, not served by any
// registry): a Thread whose name is the caller's prefix followed by the thread's name.
package com.thread.shadow.instrument;

public class NamedThread extends Thread {

    public NamedThread(Runnable target, String prefix) {
        super(target);
        setName(makeName(getName(), prefix));
    }

    /** Renames thread to prefix + its name (unless it already starts so); returns thread. */
    public static Thread setThreadName(Thread thread, String prefix) {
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
