/*
 * Carries a parsed server reply for GetBeansService. A result of "false" means the query succeeded
 * and jsonobjects holds the items; "true" means it failed and msg holds the reason.
 */
package app.ui.javabean;

import org.json.JSONObject;

public class JsonResultBean {
	private String result;
	private String msg;
	private JSONObject[] jsonobjects;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public JSONObject[] getJsonobjects() {
		return jsonobjects;
	}

	public void setJsonobjects(JSONObject[] jsonobjects) {
		this.jsonobjects = jsonobjects;
	}
}
