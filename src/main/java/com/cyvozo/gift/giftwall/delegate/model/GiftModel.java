/*
 * Gson-mapped description of one gift, covering price, images, animation, banner and where it came
 * from. Equality and hashing use only the id, so copies of a gift with the same id count as equal
 * in sets and maps. clone gives a shallow copy that can be changed independently, for example
 * isSelected or count.
 */
package com.cyvozo.gift.giftwall.delegate.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.io.Serializable;
import java.util.Arrays;

public class GiftModel implements Serializable, Cloneable {
	/**
	 * 礼物背包礼物
	 */
	public static final int FROM_TYPE_PACKAGE = 1;
	/**
	 * 积分商城礼物
	 */
	public static final int FROM_TYPE_SCORE = 2;
	/**
	 * 座驾
	 */
	public static final int FROM_TYPE_VEHICLE = 3;
	/**
	 * vip礼物
	 */
	public static final int FROM_TYPE_VIP = 4;

	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	public int id;
	@SerializedName("name")
	public String name;
	@SerializedName("gold_type")
	public int gold_type;
	@SerializedName("icon")
	public String icon;
	@SerializedName("second_currency")
	public String second_currency;
	@SerializedName("gold")
	public int gold;
	@SerializedName("exp")
	public int exp;
	@SerializedName("tag")
	public String tag;
	@SerializedName("image")
	public String image;
	@SerializedName("type")
	public int type;
	public boolean isSelected = false; // 礼物是否选择中
	@SerializedName("dyna")
	public int dyna;//动画资源ID
	@SerializedName("gift_icon_id")
	public int[] gift_icon_id;//礼物icon图片id
	@SerializedName("show_icon")
	public String show_icon;//礼物大图
	@SerializedName("is_show_banner")
	public boolean isShowBanner;//是否显示横幅
	/**
	 * Not mapped from any renamed key, so it keeps 0 unless a JSON key named count is present or
	 * code sets it.
	 */
	public int count;//礼物的数量
	public int bundle;
	public int channel;
	public int bundle_effect_id;
	public String ec;
	/**
	 * One of the FROM_TYPE_* constants above; PackersModel.setGiftModel sets it to
	 * FROM_TYPE_PACKAGE.
	 */
	public int from_type;//1:礼物背包,2:积分商城
	public long duration;
	public String location;
	public int vehicle_point;
	@SerializedName("sub_name")
	public String subName;
	@SerializedName("gift_level")
	public int giftLevel;//礼物等级(星级)
	public double widthRate;
	public double heightRate;
	public ResourceID resource;
	@SerializedName("vehicle_icon_id")
	public int[] vehicle_icon_id;
	@SerializedName("user_vip_level")
	public int userVipLevel;
	@SerializedName("gift_banner")
	public LuckGiftBanner luckGiftBanner;

	/**
	 * Banner payload shown for a gift, with the top sender and receiver as UserModel objects.
	 */
	public static class LuckGiftBanner implements ProguardKeep {
		@SerializedName("top_sender")
		public UserModel sender;
		@SerializedName("top_receiver")
		public UserModel receiver;
		public String url;
		@SerializedName("background_image")
		public String bg;
		@SerializedName("image_format_type")
		public int type;
		public String title;
		public String content;
	}

	public static class ResourceID implements ProguardKeep {
		public int id;
	}

	/**
	 * Only id is compared, so two gifts with id 7 but different count or isSelected are equal;
	 * this matches hashCode below.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		GiftModel giftModel = (GiftModel) o;
		return id == giftModel.id;
	}

	/**
	 * super.clone copies each field's value, so gift_icon_id, vehicle_icon_id, resource and
	 * luckGiftBanner stay shared with the original, while primitives such as count and isSelected
	 * are independent. The class implements Cloneable, so the catch branch is not reached in
	 * practice.
	 */
	public GiftModel clone(){
		GiftModel newGiftModel = null;
		try {
			newGiftModel = (GiftModel) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return newGiftModel;
	}

	/**
	 * Returning the id keeps hashing consistent with equals, which compares nothing else.
	 */
	@Override
	public int hashCode() {
		return this.id;
	}

	@Override
	public String toString() {
		return "GiftModel{" +
				"id=" + id +
				", name='" + name + '\'' +
				", gold_type=" + gold_type +
				", icon='" + icon + '\'' +
				", second_currency='" + second_currency + '\'' +
				", gold=" + gold +
				", exp=" + exp +
				", tag='" + tag + '\'' +
				", image='" + image + '\'' +
				", type=" + type +
				", isSelected=" + isSelected +
				", dyna=" + dyna +
				", gift_icon_id=" + Arrays.toString(gift_icon_id) +
				", bundle=" + bundle +
				", channel=" + channel +
				", bundle_effect_id=" + bundle_effect_id +
				", ec='" + ec + '\'' +
				", from_type=" + from_type +
				", giftLevel=" + giftLevel +
				", userVipLevel=" + userVipLevel +
				'}';
	}
}
