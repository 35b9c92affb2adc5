package com.quavatro.cyvozo.network.http.param;

/**
 * A request whose body is the given bytes as they are (sent as a POST of application/octet-stream); the URL
 * still comes from the class's RequestInfo and carries the common parameters.
 */
public class ParamByteEntity extends ParamEntity {
    public transient byte[] bytes;
}
