package com.quavatro.cyvozo.network.http;

/**
 * Turns the code of a server reply into the code the screens' ResultCallback gets: the server's
 * dm_error codes pass as they are (0 = success); negative codes (transport failures) all become -1,
 * the code the callers use for "no answer".
 */
public class ErrorCodeMapper {

    public static int map(int serverCode) {
        return serverCode < 0 ? -1 : serverCode;
    }
}
