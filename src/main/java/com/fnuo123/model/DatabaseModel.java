/*
 * Names the shared preferences file and its keys in one place. Changing a returned string makes
 * values already saved under the old name unreachable.
 */
package com.fnuo123.model;

/**
 * 描述：本地保存（SharedPreferences）的文件名和各个键名
 */
public class DatabaseModel {
	public String returnTag() {
		return "fnuo_share";
	}

	public String returnTheme() {
		return "theme";
	}

	public String returnUsername() {
		return "username";
	}

	public String returnPwd() {
		return "pwd";
	}

	public String returnFirst() {
		return "first";
	}

	public String returnTopType() {
		return "toptype";
	}

	public String returnTopPid() {
		return "toppid";
	}

	public String returnUpdate() {
		return "update";
	}

	public String returnURL() {
		return "url";
	}

	public String returnTimu() {
		return "timu";
	}
}
