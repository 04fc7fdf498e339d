/*
 * Carries an update-check result. point_out is errorToJson, errorJson or the service's word, such
 * as noUpdate or update. url, version and content stay null unless the reply parsed without error.
 */
package com.fnuo123.model;

/**
 * 描述：检查更新的结果
 */
public class UpdateModel {
	private String point_out;
	private String url;
	private String version;
	private String content;

	public String getPoint_out() {
		return point_out;
	}

	public void setPoint_out(String point_out) {
		this.point_out = point_out;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
