package com.wellara.chorus.ktv.login.model;

import com.wellara.chorus.model.BaseModel;

/**
 * Answer to a verification code request: the id the sign-in request must carry back.
 */
public class PhoneVoiceCodeModel extends BaseModel {
    public String request_id;
}
