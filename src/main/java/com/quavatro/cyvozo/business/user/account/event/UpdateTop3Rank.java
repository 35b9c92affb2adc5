/*
 * Serializable holder for a list of score_info entries. Each entry stores a raw portrait string,
 * and its getter returns that string passed through ImageUrlBuilder.getSquareUrl.
 */
package com.quavatro.cyvozo.business.user.account.event;

import com.quavatro.cyvozo.mechanism.image2.ImageUrlBuilder;

import java.io.Serializable;
import java.util.ArrayList;

public class UpdateTop3Rank implements Serializable {

    public ArrayList<UpdateTop3RankData> score_info;

    public static class UpdateTop3RankData implements Serializable {

        public String portrait;

        /**
         * Nothing is cached: each call converts the stored portrait again and leaves the field
         * unchanged.
         */
        public String getPortrait(){
            return ImageUrlBuilder.getSquareUrl(portrait);
        }
    }
}
