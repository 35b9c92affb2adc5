/*
 * Item in the user's backpack, with its picture, name, type and usage flag, plus an optional
 * GiftModel, a count and a selection flag for display. Two items are the same when both item_id
 * and src_type match, and equals and hashCode both rely on that pair. Attaching a gift through
 * setGiftModel marks that gift as coming from the package (backpack).
 */
package com.cyvozo.gift.giftwall.delegate.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.io.Serializable;

public class PackersModel implements ProguardKeep, Serializable {
	private int item_id;
	private int src_type;
	private int item_type;
	private String item_type_name;
	private int buy_again;
	private String item_pic;
	private String item_small_pic;
	private int small_pic_res_id;
	private String item_name;
	private int using;
	private GiftModel giftModel;
	/**
	 * Starts at 0; neither constructor sets it, so callers must use setCount.
	 */
	private int count = 0;
	private boolean select;
	private double widthRate;
	private double heightRate;

	public PackersModel() {
	}

	/**
	 * Fills every field except giftModel and count; giftModel stays null until setGiftModel is
	 * called.
	 */
	public PackersModel(int item_id, int src_type, int item_type, String item_type_name, int buy_again, String item_pic, String item_small_pic, int small_pic_res_id, String item_name, int using, boolean select, double widthRate, double heightRate) {
		this.item_id = item_id;
		this.src_type = src_type;
		this.item_type = item_type;
		this.item_type_name = item_type_name;
		this.buy_again = buy_again;
		this.item_pic = item_pic;
		this.item_small_pic = item_small_pic;
		this.small_pic_res_id = small_pic_res_id;
		this.item_name = item_name;
		this.using = using;
		this.select = select;
		this.widthRate = widthRate;
		this.heightRate = heightRate;
	}

	/**
	 * Compares item_id and src_type only, so changing select, count or giftModel never affects
	 * equality.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		PackersModel packersModel = (PackersModel) o;
		return item_id == packersModel.item_id && src_type == packersModel.src_type;
	}

	/**
	 * Combines the same two fields that equals uses; for example item_id 2 and src_type 1 give 31
	 * * 2 + 1 = 63.
	 */
	@Override
	public int hashCode() {
		return 31 * item_id + src_type;
	}


	public PackersModel clone(){
		PackersModel newPackersModel = null;
		try {
			newPackersModel = (PackersModel) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return newPackersModel;
	}

	public int getSrc_type() {
		return src_type;
	}

	public void setSrc_type(int src_type) {
		this.src_type = src_type;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public double getWidthRate() {
		return widthRate;
	}

	public void setWidthRate(double widthRate) {
		this.widthRate = widthRate;
	}

	public double getHeightRate() {
		return heightRate;
	}

	public void setHeightRate(double heightRate) {
		this.heightRate = heightRate;
	}

	public int getItem_id() {
		return item_id;
	}

	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}

	public int getItem_type() {
		return item_type;
	}

	public void setItem_type(int item_type) {
		this.item_type = item_type;
	}

	public String getItem_type_name() {
		return item_type_name;
	}

	public void setItem_type_name(String item_type_name) {
		this.item_type_name = item_type_name;
	}

	public int getBuy_again() {
		return buy_again;
	}

	public void setBuy_again(int buy_again) {
		this.buy_again = buy_again;
	}

	public String getItem_pic() {
		return item_pic;
	}

	public void setItem_pic(String item_pic) {
		this.item_pic = item_pic;
	}

	public String getItem_small_pic() {
		return item_small_pic;
	}

	public void setItem_small_pic(String item_small_pic) {
		this.item_small_pic = item_small_pic;
	}

	public int getSmall_pic_res_id() {
		return small_pic_res_id;
	}

	public void setSmall_pic_res_id(int small_pic_res_id) {
		this.small_pic_res_id = small_pic_res_id;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public int getUsing() {
		return using;
	}

	public void setUsing(int using) {
		this.using = using;
	}

	public GiftModel getGiftModel() {
		return giftModel;
	}

	/**
	 * Changes from_type on the GiftModel object passed in, so anyone else holding that gift sees
	 * FROM_TYPE_PACKAGE. The argument must not be null: the field is assigned first, then
	 * dereferencing null throws NullPointerException.
	 */
	public void setGiftModel(GiftModel giftModel) {
		this.giftModel = giftModel;
		giftModel.from_type = GiftModel.FROM_TYPE_PACKAGE;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
