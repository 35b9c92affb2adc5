/*
 * Keeps a list of GET or POST requests and retries them from a background thread until each one
 * succeeds. add() queues a request, skipping any whose method and domain are already queued, and
 * makes sure a worker thread is running. Each worker waits five seconds, then sends every queued
 * request once and drops those that succeeded or have an unknown method. It then starts a
 * successor for what is left, or clears queryThread. add() and the end of a pass both hold the
 * NetworkSchedule.class lock, so they never change queryThread at the same time.
 */
package com.jl.common.tools;

import com.didiglobal.booster.instrument.ShadowThread;
import com.jl.common.interfaces.NetworkCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class NetworkSchedule {
    /**
     * Copy-on-write list, so add() can append while the worker is reading it.
     */
    private static volatile List<Net> nets = new CopyOnWriteArrayList<>();
    private static final int QUERY_INTERVAL = 5000;
    /**
     * The current worker, or null when no pass is pending; it is only changed while the
     * NetworkSchedule.class lock is held.
     */
    private static Thread queryThread;

    static synchronized void add(String domain, String params, String method, NetworkCallback callback) {
        Net net = new Net(domain, params, method, callback);
        boolean canAdd = true;
        // Net.equals compares only method and domain, so a request with other params or another
        // callback is dropped rather than queued.
        for (Net item : nets) {
            if (net.equals(item)) {
                canAdd = false;
                break;
            }
        }
        if (canAdd) {
            nets.add(new Net(domain, params, method, callback));
        }
        // A new thread is made when none exists or the last one died. A thread still in NEW state
        // is started instead.
        if (queryThread == null) {
            queryThread = new ShadowThread(queryRunnable, "\u200bcom.jl.common.tools.NetworkSchedule");
            ShadowThread.setThreadName(queryThread, "\u200bcom.jl.common.tools.NetworkSchedule").start();
        }
        else if (queryThread.getState() == Thread.State.NEW){
            ShadowThread.setThreadName(queryThread, "\u200bcom.jl.common.tools.NetworkSchedule").start();
        }else if (!queryThread.isAlive()){
            Logger.error("JL_SDK_ERROR", "This should not happen, query thread died but was not set to null");
            queryThread = new ShadowThread(queryRunnable, "\u200bcom.jl.common.tools.NetworkSchedule");
            ShadowThread.setThreadName(queryThread, "\u200bcom.jl.common.tools.NetworkSchedule").start();
        }
    }

    private static final Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            if (nets.size() <= 0){
                return;
            }
            try {
                // An interrupt ends the wait early, and the pass then runs anyway.
                Thread.sleep(QUERY_INTERVAL);
            } catch (InterruptedException e) {
                Logger.warning("JL_SDK_ERROR", "Network schedule query exception", e);
            }
            Logger.info("JL_SDK", "Start query storage nets in list, before request start size: %d", nets.size());
            // After a removal, i-- keeps the loop from skipping the element that moved into slot
            // i. For example, with three entries, removing index 0 sets i to -1, the loop raises
            // it to 0, and the former second entry is sent next.
            for (int i = 0; i < nets.size(); i++) {
                Net net = nets.get(i);
                boolean success = false;
                if ("POST".equals(net.method)) {
                    success = NetworkUtils.post(net.domain, net.params, net.callback, true, false);
                }else if ("GET".equals(net.method)) {
                    success = NetworkUtils.get(net.domain, net.params, net.callback, true, false);
                }else {
                    Logger.error("JL_SDK_ERROR",
                            "Unsupport query request type: %s for url: %s", net.method, net.domain);
                    nets.remove(net);
                    i--;
                }
                // Failed requests stay in the list and are sent again by the successor thread.
                if (success) {
                    nets.remove(net);
                    i--;
                }
            }
            Logger.info("JL_SDK", "After loop storage nets in list, size: %d ", nets.size());
            // The next pass runs on a fresh thread. Setting null lets add() create a new thread
            // later.
            synchronized (NetworkSchedule.class) {
                // A request added during this pass found the thread still alive and did not start
                // one, so this check is what picks it up.
                if (nets.size() > 0) {
                    queryThread = new ShadowThread(queryRunnable, "\u200bcom.jl.common.tools.NetworkSchedule");
                    ShadowThread.setThreadName(queryThread, "\u200bcom.jl.common.tools.NetworkSchedule").start();
                }else {
                    queryThread = null;
                }
            }
        }
    };

    static class Net {
        String method;
        String domain;
        String params;
        NetworkCallback callback;

        Net(String domain, String params, String method, NetworkCallback callback) {
            this.method = method;
            this.domain = domain;
            this.params = params;
            this.callback = callback;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Net) {
                Net target = (Net) obj;
                // Both method and domain of this entry must be non-null, since equals is called on
                // them.
                if (method.equals(target.method) && domain.equals(target.domain)) {
                    return true;
                }
            }
            return false;
        }
    }

}
