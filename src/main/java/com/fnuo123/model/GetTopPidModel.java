/*
 * Carries the parsed toptype reply. point_out is errorToJson, errorJson or the service's word, and
 * flag and pid stay null unless parsing succeeded.
 */
package com.fnuo123.model;

/**
 * 描述：toptype 的类型标志和 pid
 */
public class GetTopPidModel {
	private String point_out;
	private String flag;
	private String pid;

	public String getPoint_out() {
		return point_out;
	}

	public void setPoint_out(String point_out) {
		this.point_out = point_out;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
}
