/*
 * Calls NetUtil request helpers, parses their text replies with org.json and unpacks a common
 * envelope whose "error" field is compared with the text "true", with results in "data" and
 * failure text in "message". One method instead fetches an HTML page with Jsoup under a phone user
 * agent. Every method catches its exceptions, prints the stack trace and returns null or a partly
 * filled bean, so callers must check for that.
 */
package app.util;

import app.ui.javabean.JsonResultBean;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class NetService {

	/**
	 * Sent by getDocumentByUrl as the User-Agent header.
	 */
	public final static String USERAGENT_PHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 6_0 like Mac OS X) AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0 Mobile/10A405 Safari/8536.25";

	/**
	 * GETs the url and, unless the error flag is "true", copies each element of the "data" array
	 * into the bean's array. On any exception the bean comes back with only the fields set before
	 * the failure, e.g. a fresh bean if the request itself fails.
	 */
	public static JsonResultBean getJsonObjectsByUrl(String url) {
		JsonResultBean result = new JsonResultBean();
		JSONObject jb;
		try {
			String response;
			// Turns entity-escaped quotes into single quotes before parsing, e.g. {"t":"a
			// &quot;b&quot;"} becomes {"t":"a 'b'"}.
			response = NetUtil.GetData(url).replace("&quot;", "'");
			jb = new JSONObject(response);
			if (!jb.getString("error").equals("true")) {
				JSONArray dataArray = jb.getJSONArray("data");
				JSONObject[] jsonObjects = new JSONObject[dataArray.length()];
				for (int i = 0; i < dataArray.length(); i++) {
					jsonObjects[i] = dataArray.getJSONObject(i);
				}
				result.setJsonobjects(jsonObjects);
				// The result field records whether an error occurred, so "false" here means
				// success.
				result.setResult("false");
			} else {
				result.setResult("true");
				result.setMsg(jb.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the "data" object, or null both when the error flag is "true" and on an exception,
	 * so callers cannot tell the two apart.
	 */
	public static JSONObject getJsonObjectsByPostUrl(String... strs) {
		String response;
		JSONObject object = null;
		try {
			response = NetUtil.postAndGetData(strs).replace("&quot;", "'");
			JSONObject jb = new JSONObject(response);
			if (!jb.getString("error").equals("true")) {
				object = jb.getJSONObject("data");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Returns the whole parsed envelope without checking its error flag.
	 */
	public static JSONObject getJsonObjectsByPostRegister(String... strs) {
		String response;
		JSONObject object = null;
		try {
			response = NetUtil.RegisterAndGetData(strs).replace("&quot;", "'");
			object = new JSONObject(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Yields the "data" string of the reply, or null on an error flag or exception.
	 */
	public static String getJsonObjectsByPostUrlLike(String... strs) {
		String response;
		String like = null;
		try {
			response = NetUtil.postAndSetLike(strs).replace("&quot;", "'");
			JSONObject jb = new JSONObject(response);
			if (!jb.getString("error").equals("true")) {
				like = jb.getString("data");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return like;
	}

	public static String getJsonObjectsByPostUrlFav(String... strs) {
		String response;
		String fav = null;
		try {
			response = NetUtil.postAndSetFav(strs).replace("&quot;", "'");
			JSONObject jb = new JSONObject(response);
			if (!jb.getString("error").equals("true")) {
				fav = jb.getString("data");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fav;
	}

	public static String getJsonObjectsByPostUrlurlFav(String... strs) {
		String response;
		String fav = null;
		try {
			response = NetUtil.postAndSetUrlFav(strs).replace("&quot;", "'");
			JSONObject jb = new JSONObject(response);
			if (!jb.getString("error").equals("true")) {
				fav = jb.getString("data");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fav;
	}

	/**
	 * Returns "message" on error and "data" on success, so a string comes back either way; null
	 * only follows an exception.
	 */
	public static String getJsonObjectsByPostUrlFeedback(String... strs) {
		String response;
		String feedback = null;
		try {
			response = NetUtil.postAndFeedback(strs).replace("&quot;", "'");
			JSONObject jb = new JSONObject(response);
			if (jb.getString("error").equals("true")) {
				feedback = jb.getString("message");
			} else {
				feedback = jb.getString("data");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return feedback;
	}

	/**
	 * Same steps as getJsonObjectsByUrl: GET, unwrap the "data" array, and set result to "false"
	 * on success.
	 */
	public static JsonResultBean getJsonObjectsGetByUrl(String url) {
		JsonResultBean result = new JsonResultBean();
		JSONObject jb;
		try {
			String response;
			response = NetUtil.GetData(url).replace("&quot;", "'");
			jb = new JSONObject(response);
			if (!jb.getString("error").equals("true")) {
				JSONArray dataArray = jb.getJSONArray("data");
				JSONObject[] jsonObjects = new JSONObject[dataArray.length()];
				for (int i = 0; i < dataArray.length(); i++) {
					jsonObjects[i] = dataArray.getJSONObject(i);
				}
				result.setJsonobjects(jsonObjects);
				result.setResult("false");
			} else {
				result.setResult("true");
				result.setMsg(jb.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Passes the single url to postAndGetData and returns the whole envelope unchecked.
	 */
	public static JSONObject getJsonObjectByUrl(String url) {
		String response;
		JSONObject object = null;
		try {
			response = NetUtil.postAndGetData(url).replace("&quot;", "'");
			object = new JSONObject(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Returns null if Jsoup throws an IOException while fetching or reading the page.
	 */
	public static Document getDocumentByUrl(String url) {
		Document doc = null;
		try {
			doc = Jsoup.connect(url).userAgent(USERAGENT_PHONE).get();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return doc;
	}

}
