/*
 * User record with short field names that mapUserModel turns into a UserModel.
 */
package com.quavatro.cyvozo.req;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.business.room.parser.PublicMessageParser;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class LinkUserModel implements ProguardKeep{
    public int id;

    public String nic;

    public int gd;

    public String lc;

    public int vf;

    public int rvf;

    public int lvl;

    public String ptr;

    public String dsc;

    public String rvfr;

    public int pf;

    private String hang_pic;

    private String good_id;

    private String vf_url;

    private String hfu;//头像框地址

    private String dy_head_frame_url;//头像框动态效果


    /**
     * Builds a new UserModel on each call by copying fields; for example rvf becomes rank_veri,
     * rvfr becomes veri_info, gd becomes gender, and ptr fills both portrait and ptr, while vf and
     * pf are not copied.
     */
    public UserModel mapUserModel() {
        final UserModel model = new UserModel();

		model.id = id;

		model.rank_veri = rvf;

		model.nick =nic;

		model.gender = gd;

		model.location = lc;

		model.veri_info = rvfr;

		model.description = dsc;

		model.portrait = ptr;

		model.level = lvl;

        model.hang_pic = this.hang_pic;

        model.ptr = ptr;

        model.good_id = this.good_id;

        model.verified_url = this.vf_url;

        model.head_frame_url = this.hfu;

        model.head_frame_dy_url = this.dy_head_frame_url;

        // This must follow the verified_url assignment, because the verify list is parsed from
        // that value just copied from vf_url.
        model.verify_list = PublicMessageParser.parseVerifyInfo(model.verified_url);

        return model;
    }

}
