package com.galleza.common.network.domain.entity;

import java.util.HashMap;

/**
 * The domain table answer: code 0 and data = key -> domain (the key "SLB" holds the comma-separated
 * hosts to ask next time).
 */
public class DomainBean {
    public int code;
    public String message;
    public HashMap<String, String> data;
}
