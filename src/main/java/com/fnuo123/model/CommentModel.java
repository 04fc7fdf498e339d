/*
 * Holds one comment as four strings filled by ItemConn. Each is an empty string rather than null
 * when a member was missing.
 */
package com.fnuo123.model;

/**
 * 描述：一条评论，date 为秒级时间戳
 */
public class CommentModel {
	private String user_nick;
	private String user_pic;
	/**
	 * context is the comment text itself.
	 */
	private String context;
	private String date;

	public String getUser_nick() {
		return user_nick;
	}

	public void setUser_nick(String user_nick) {
		this.user_nick = user_nick;
	}

	public String getUser_pic() {
		return user_pic;
	}

	public void setUser_pic(String user_pic) {
		this.user_pic = user_pic;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
