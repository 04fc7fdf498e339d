/*
 * Parses one page of the review list from a JSON array into PingItemModel objects, copying nine
 * string fields per row. Callers must check for null, which covers both an empty page and an
 * unparsable reply.
 */
package com.fnuo123.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.fnuo123.model.PingItemModel;

/**
 * 描述：解析点评列表（一页）的返回
 */
public class PingConn {
	/**
	 * @return 这一页的商品，没有数据或无法解析时为null
	 */
	public PingItemModel[] getItems(String data) {
		try {
			JSONArray rows = new JSONArray(data);
			// An empty array also yields null, the same as a parse failure.
			if (rows.length() == 0) {
				return null;
			}
			PingItemModel[] items = new PingItemModel[rows.length()];
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				items[i] = new PingItemModel();
				// optString turns a missing member into an empty string.
				items[i].setNum_iid(row.optString("num_iid"));
				items[i].setTitle(row.optString("title"));
				items[i].setPic_url(row.optString("pic_url"));
				items[i].setPromotion_price(row.optString("promotion_price"));
				items[i].setLike_num(row.optString("like_num"));
				items[i].setComment_num(row.optString("comment_num"));
				items[i].setIntro(row.optString("intro"));
				items[i].setComment(row.optString("comment"));
				items[i].setShop_type(row.optString("shop_type"));
			}
			return items;
		} catch (JSONException e) {
			return null;
		}
	}
}
