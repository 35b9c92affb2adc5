package com.quavatro.cyvozo.business.commercial.gain.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Reply of api/cert/taxes-get-detail: dm_error plus the certification in "data".
 */
public class CertificationDetailModel extends BaseModel {
    public CertificationDataDetailModel data;
}
