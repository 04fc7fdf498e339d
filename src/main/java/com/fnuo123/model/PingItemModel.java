/*
 * Holds one item of the review list as plain strings, filled by PingConn. The field names match
 * the intent extras the detail screen reads.
 */
package com.fnuo123.model;

/**
 * 描述：点评列表的一行商品
 */
public class PingItemModel {
	/**
	 * num_iid and shop_type are the values sent as id and shoptype when a comment is posted.
	 */
	private String num_iid;
	private String title;
	private String pic_url;
	/**
	 * The price is kept as text; the detail screen hides it when it is "0", empty or "null".
	 */
	private String promotion_price;
	/**
	 * like_num and comment_num are counts kept as text and shown as they are.
	 */
	private String like_num;
	private String comment_num;
	private String intro;
	private String comment;
	private String shop_type;

	public String getNum_iid() {
		return num_iid;
	}

	public void setNum_iid(String num_iid) {
		this.num_iid = num_iid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getPromotion_price() {
		return promotion_price;
	}

	public void setPromotion_price(String promotion_price) {
		this.promotion_price = promotion_price;
	}

	public String getLike_num() {
		return like_num;
	}

	public void setLike_num(String like_num) {
		this.like_num = like_num;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getShop_type() {
		return shop_type;
	}

	public void setShop_type(String shop_type) {
		this.shop_type = shop_type;
	}
}
