/*
 * Builds an attribute set with three banner attributes and applies it to a fresh BannerConfig
 * through BannerAttributeParser. It checks that those three are read and that attributes not given
 * keep the defaults the test expects.
 */
package com.zhpan.bannerview.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;

import com.zhpan.bannerview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerAttributeParserTest {

    @Test
    public void xmlAttributesFillTheConfigAndUnsetOnesTakeTheParserDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        // Values are given as strings, as in layout XML, so the parser has to convert them.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bvp_interval, "5000")
                .addAttribute(R.attr.bvp_can_loop, "false")
                .addAttribute(R.attr.bvp_round_corner, "6px")
                .build();
        BannerConfig config = new BannerConfig();

        new BannerAttributeParser(config).applyAttributes(context, attrs);

        assertEquals(5000, config.getInterval());
        assertFalse(config.isCanLoop());
        // 6px is six raw pixels, so no density scaling applies.
        assertEquals(6, config.getRoundCorner());
        // not in the XML: auto play on, no page margin, reveal width unset
        assertTrue(config.isAutoPlay());
        assertEquals(0, config.getPageMargin());
        assertEquals(-1000, config.getRevealWidth());
    }
}
