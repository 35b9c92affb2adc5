/*
 * Parses a fixed JSON body with SafeJsonUtils into GiftResourceListModel and checks the version,
 * the two plain resources and the single SVGA resource. A plain resource's raw extra is turned
 * into a model by GiftResourceExtraModel.parseEffectModel. The SVGA resource reads its own extra
 * through getExtraModel.
 */
package com.cyvozo.gift.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyvozo.gift.continuegift.GiftResourceExtraModel;
import com.cyvozo.gift.spine.model.SVGAExtraModel;
import com.cyvozo.gift.spine.model.SVGAResourceModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;

import org.junit.Test;

/**
 * The gift resource list the server returns: plain gifts with an optional animated (webp) extra,
 * and SVGA gifts whose extra names the zip to download.
 */
public class GiftResourceListParseTest {

    /**
     * Holds two plain resources, id 7 with a type 2 webp extra and id 8 with none, and one SVGA
     * resource, id 30, whose type 6 extra carries zip_url and md5.
     */
    private static final String BODY = "{\"version\":12,"
            + "\"resources\":[{\"id\":7,\"pic\":\"http://img/7.png\",\"aid\":201,"
            + "\"extra\":{\"type\":2,\"webp_url\":\"http://img/7.webp\",\"md5\":\"ab\"}},"
            + "{\"id\":8,\"pic\":\"http://img/8.png\",\"aid\":5}],"
            + "\"svga_resource\":[{\"id\":30,\"aid\":106,"
            + "\"extra\":{\"type\":6,\"zip_url\":\"http://res/30.zip\",\"md5\":\"cd\"}}]}";

    @Test
    public void readsResourcesAndTheirExtras() {
        GiftResourceListModel list = SafeJsonUtils.fromJson(BODY, GiftResourceListModel.class);

        assertEquals(12, list.version);
        assertEquals(2, list.resources.size());
        // Entries keep their JSON order, so index 0 is id 7, the one with the webp extra.
        NomGiftResourceModel plain = list.resources.get(0);
        assertEquals(201, plain.aid);
        GiftResourceExtraModel webp = GiftResourceExtraModel.parseEffectModel(plain.extra);
        assertEquals(2, webp.type);
        assertEquals("http://img/7.webp", webp.webp_url);
        // a gift without extra has none to parse
        assertNull(GiftResourceExtraModel.parseEffectModel(list.resources.get(1).extra));

        SVGAResourceModel svga = list.svga_resource.get(0);
        // An entry read from svga_resource reports SVGA_RESOURCE from type(); the 6 in the JSON
        // sits inside its extra.
        assertEquals(GiftResourceModel.SVGA_RESOURCE, svga.type());
        SVGAExtraModel zip = svga.getExtraModel();
        // The JSON key zip_url comes back in the zipUrl field of the extra model.
        assertEquals("http://res/30.zip", zip.zipUrl);
        assertEquals("cd", zip.md5);
    }
}
