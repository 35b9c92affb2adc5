package com.quavatro.cyvozo.business.commercial.gain.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * The user's real-name certification as the server holds it (api/cert/taxes-get-detail, "data").
 * status: 0 not yet submitted, 1 certified, 2 refused (reason says why), 3 under review.
 */
public class CertificationDataDetailModel implements ProguardKeep {
    public int status;
    public String reason;
    // ID card front and back as uploaded
    public String card_img_url_f;
    public String card_img_url_b;
    // sample picture of how the card photo should look
    public String example_card_img;
}
