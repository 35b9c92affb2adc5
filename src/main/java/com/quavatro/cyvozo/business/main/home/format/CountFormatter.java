/*
 * Shortens large counts for display: above 99,999,999 the count is divided by 100,000,000 and
 * suffixed "e", and above 9,999 it is divided by 10,000 and suffixed "w", with at most one
 * fraction digit.
 */
package com.quavatro.cyvozo.business.main.home.format;

import java.text.NumberFormat;

    public class CountFormatter {
        // 超过一亿以"e"为单位，超过一万以"w"为单位，保留一位小数
        public static String formatCount(long count){
            // Counts of 9,999 or less, including negatives, are returned as plain digits.
            String return_val =  count + "";
            if (count > 99999999){
                NumberFormat nf = NumberFormat.getNumberInstance();
                nf.setMaximumFractionDigits(1);
                // Example: 123456789 becomes about 1.2345679f and formats as "1.2e"; grouping and
                // the decimal sign follow the default locale.
                float temp = count * 1.0f / 100000000;
                return_val = nf.format(temp) + "e";
            } else if (count > 9999){
                NumberFormat nf = NumberFormat.getNumberInstance();
                nf.setMaximumFractionDigits(1);
                float temp = count * 1.0f / 10000;
                return_val = nf.format(temp) + "w";
            }

            return return_val;
        }
    }
