/*
 * Supplies the service address, read from a system property on each call, and the fixed key sent
 * with every request.
 */
package com.fnuo123.conn;

/**
 * 描述：接口地址和接口密钥
 * 接口地址是一项设置：系统属性 fnuo.url，未设置时为本机的 8080 端口
 */
public class FnuoConn {
	public String returnURL() {
		return System.getProperty("fnuo.url", "http://localhost:8080/");
	}

	public String returnKey() {
		return "belmerix";
	}
}
