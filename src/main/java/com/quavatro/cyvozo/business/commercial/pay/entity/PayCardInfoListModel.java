/*
 * Response model for the charge page: the payment options, the default option and channel, the
 * user's gold balance, and an ad board whose text lines carry their own colours and highlighted
 * ranges. The nested types are inner classes, and each is a plain holder of response fields.
 */
package com.quavatro.cyvozo.business.commercial.pay.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class PayCardInfoListModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    public int defalut_id;
    /**
     * Starts at 2 unless the response sets it.
     */
    public int defalut_channel = 2;
    public ArrayList<PaymentInfo> payments;
    public Balance balance;
    public AdBoardModel ad_board;


    public class Balance {
        public int gold;
    }


    public class HightLight {
        public int start;
        public int len;
        public String color;
    }

    public class Content {
        public ArrayList<HightLight> highlight;
        public String txt;
        public String txt_color;
    }

    public class AdBoardModel {
        public String skip_url;
        public String bg_color;
        public ArrayList<Content> content;
    }
}
