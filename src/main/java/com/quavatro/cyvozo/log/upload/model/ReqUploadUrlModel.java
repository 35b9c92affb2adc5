package com.quavatro.cyvozo.log.upload.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.ArrayList;

/**
 * The files of one upload and the user they belong to.
 */
public class ReqUploadUrlModel implements ProguardKeep {
    public String uid;
    public ArrayList<UploadFileModel> entityList;
}
