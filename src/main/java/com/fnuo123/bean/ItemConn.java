/*
 * Parses one page of comments from a JSON array, where each object gives a nick, a picture, the
 * text and a date.
 */
package com.fnuo123.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.fnuo123.model.CommentModel;

/**
 * 描述：解析评论列表（一页）的返回
 */
public class ItemConn {
	/**
	 * @return 这一页的评论；没有评论、没有返回或无法解析时为空列表，不为null
	 */
	public ArrayList<CommentModel> getComment(String data) {
		ArrayList<CommentModel> comments = new ArrayList<CommentModel>();
		if (data == null) {
			return comments;
		}
		try {
			JSONArray rows = new JSONArray(data);
			// Missing members become empty strings through optString, so a row never fails for
			// lacking a field.
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				CommentModel comment = new CommentModel();
				comment.setUser_nick(row.optString("user_nick"));
				comment.setUser_pic(row.optString("user_pic"));
				comment.setContext(row.optString("context"));
				comment.setDate(row.optString("date"));
				comments.add(comment);
			}
		} catch (JSONException e) {
			// Rows already parsed are dropped, so a page is either complete or empty.
			comments.clear();
		}
		return comments;
	}
}
