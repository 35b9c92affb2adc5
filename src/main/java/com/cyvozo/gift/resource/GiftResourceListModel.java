/*
 * Server and on-disk shape of the gift resource list: a version plus four lists, one per resource
 * kind, which GiftResourceCache merges into one map by id.
 */
package com.cyvozo.gift.resource;

import com.cyvozo.gift.spine.model.MP4ResourceModel;
import com.cyvozo.gift.spine.model.SVGAResourceModel;
import com.cyvozo.gift.spine.model.SpineResourcesModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class GiftResourceListModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * Kept by the cache and sent back on the next refresh; 0 when nothing is stored.
     */
    public int version;
    /**
     * 世界礼物资源
     */
    public List<NomGiftResourceModel> resources;

    /**
     * 创意礼物
     */
    public List<SpineResourcesModel> spine_resource;

    /**
     * 创意礼物 --- SVGA 资源
     */
    public List<SVGAResourceModel> svga_resource;

    /**
     * 创意礼物 --- 3D 资源
     */
    public List<MP4ResourceModel> threed_resource;
}
