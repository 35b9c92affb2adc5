package com.wellara.conn.extend.request;

import com.wellara.conn.extend.send.SendExecutor;
import com.wellara.conn.extend.send.SendRequest;

/**
 * Base of classes that send requests over the access connection; release drops the callbacks of
 * requests still unanswered.
 */
public class RequestSender {
    private final SendExecutor executor = new SendExecutor();

    public void send(SendRequest request) {
        executor.send(request);
    }

    public void release() {
        executor.cancel();
    }
}
