package com.wellara.core.network.http;

/**
 * Progress and outcome of an upload. onProgress runs on OkHttp's thread while the body is written.
 */
public interface ProgressListener {
    void onStart();

    /**
     * id tells uploads apart; written and total are byte counts.
     */
    void onProgress(int id, long written, long total);

    void onFinished();

    /**
     * code 1001 is a transport failure, 1002 a status other than 2xx.
     */
    void onFailure(int code, String message);
}
