/*
 * Turns an update-check reply into an UpdateModel. point_out records the outcome, and url, version
 * and content are filled only when the reply has no error member, as empty strings when absent.
 */
package com.fnuo123.bean;

import org.json.JSONException;
import org.json.JSONObject;

import com.fnuo123.model.UpdateModel;

/**
 * 描述：解析检查更新的返回
 * point_out：不是JSON时为errorToJson，接口报错时为errorJson，否则为接口给出的词（noUpdate 或 update）
 */
public class UpdateBean {
	public UpdateModel update(String data) {
		UpdateModel model = new UpdateModel();
		try {
			JSONObject json = new JSONObject(data);
			if (json.has("error")) {
				model.setPoint_out("errorJson");
			} else {
				model.setPoint_out(json.getString("point_out"));
				model.setUrl(json.optString("url"));
				model.setVersion(json.optString("version"));
				model.setContent(json.optString("content"));
			}
		} catch (JSONException e) {
			model.setPoint_out("errorToJson");
		}
		return model;
	}
}
