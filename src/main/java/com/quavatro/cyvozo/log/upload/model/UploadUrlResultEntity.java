package com.quavatro.cyvozo.log.upload.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

/**
 * Answer to an upload-token request: one UploadUrlEntity per requested file, in request order.
 */
public class UploadUrlResultEntity extends BaseModel {
    public ArrayList<UploadUrlEntity> response = new ArrayList<>();
}
