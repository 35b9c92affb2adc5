package com.quavatro.cyvozo.log.upload.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Headers the upload of one file must carry.
 */
public class UploadUrlHeaderEntity implements ProguardKeep {
    public final Map<String, String> map = new LinkedHashMap<>();
}
