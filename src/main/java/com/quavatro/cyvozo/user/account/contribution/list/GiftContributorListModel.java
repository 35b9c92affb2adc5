/*
 * Parsed ranking response: the contributor list, the viewer's own rank and board details, paging
 * values, board type, share title and several integer flags.
 */
package com.quavatro.cyvozo.user.account.contribution.list;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

/**
 * 礼物贡献榜单
 */
public class GiftContributorListModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Gson fills this from the JSON key rank_list; the unannotated fields bind by their own names.
	 */
	@SerializedName("rank_list")
	public ArrayList<GiftContributorModel> contributions;   // 贡献榜单详细列表

    public int my_rank;     // 我的贡献名次

    public GiftContributorBoardModel my_board_info; // 我在当前榜单的详情

    public int start;

    public int count;

    public String board_type;

    public String share_title;

    public int button;    // 是否是主播且开通了七星贡献榜

    public int income;

    public int open_all; // 是否为主播且已使用七星贡献榜
}
