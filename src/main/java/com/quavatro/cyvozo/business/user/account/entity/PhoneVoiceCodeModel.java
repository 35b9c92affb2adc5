/*
 * Voice verification-code response: the bind flag inherited from IsPhoneBindModel plus a
 * request_id string.
 */
package com.quavatro.cyvozo.business.user.account.entity;

/**
 * 通过语音获取验证码
 */
public class PhoneVoiceCodeModel extends IsPhoneBindModel {
    private static final long serialVersionUID = 1L;

    public String request_id;

}
