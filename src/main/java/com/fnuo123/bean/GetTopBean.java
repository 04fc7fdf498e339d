/*
 * Turns a toptype reply into a GetTopPidModel whose point_out marks the outcome. flag and pid are
 * set only on success, and they are empty strings when absent.
 */
package com.fnuo123.bean;

import org.json.JSONException;
import org.json.JSONObject;

import com.fnuo123.model.GetTopPidModel;

/**
 * 描述：解析toptype的返回
 * point_out：不是JSON时为errorToJson，接口报错时为errorJson，否则为接口给出的词
 */
public class GetTopBean {
	public GetTopPidModel getPid(String data) {
		GetTopPidModel model = new GetTopPidModel();
		try {
			JSONObject json = new JSONObject(data);
			if (json.has("error")) {
				model.setPoint_out("errorJson");
			} else {
				// A reply missing point_out throws and is reported as errorToJson.
				model.setPoint_out(json.getString("point_out"));
				model.setFlag(json.optString("flag"));
				model.setPid(json.optString("pid"));
			}
		} catch (JSONException e) {
			model.setPoint_out("errorToJson");
		}
		return model;
	}
}
