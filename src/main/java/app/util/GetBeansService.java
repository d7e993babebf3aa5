/*
 * Fetches lists and the user record from the server through NetService and maps each JSON object
 * onto a bean by key. optString turns a missing key into "". Every list method follows the same
 * shape: a result of "false" is success and each object in jsonobjects becomes one bean, "true"
 * adds the single failure marker, and any other result leaves the list empty. The Set methods
 * report only whether a reply came back.
 */
package app.util;

import app.ui.javabean.ChiCun;
import app.ui.javabean.Favorite;
import app.ui.javabean.JsonResultBean;
import app.ui.javabean.LingGan;
import app.ui.javabean.LingganDetail;
import app.ui.javabean.News;
import app.ui.javabean.Sizeitem;
import app.ui.javabean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the server's replies into beans. A failed query gives a one-item list whose id is "-100"
 * and whose title is the server's message; a network failure gives an empty list.
 */
public class GetBeansService {

	public static UserInfo GetUserInfo(String url, String username, String password) {
		JSONObject data = NetService.getJsonObjectsByPostUrl(url, username, password);
		// A null reply means the request gave nothing back, so callers get null instead of a
		// UserInfo.
		if (data == null)
			return null;
		UserInfo user = new UserInfo();
		user.setUid(data.optString("uid"));
		user.setUsername(data.optString("username"));
		user.setHashcode(data.optString("hashcode"));
		user.setEmail(data.optString("email"));
		return user;
	}

	public static List<News> GetNewsList(String url) {
		List<News> list = new ArrayList<News>();
		JsonResultBean bean = NetService.getJsonObjectsByUrl(url);
		// The sense is inverted: "false" is the server's error flag, so it means the query worked.
		// Comparing from the literal side also handles a null result without throwing.
		if ("false".equals(bean.getResult())) {
			for (JSONObject jo : bean.getJsonobjects()) {
				News news = new News();
				news.setAid(jo.optString("aid"));
				news.setTitle(jo.optString("title"));
				news.setTag(jo.optString("tag"));
				news.setTime(jo.optString("time"));
				news.setImage(jo.optString("image"));
				news.setUrl(jo.optString("url"));
				// These two flags default to "false" when absent; the other fields default to "".
				news.setLikenonot(jo.optString("likenonot", "false"));
				news.setFavornot(jo.optString("favornot", "false"));
				list.add(news);
			}
		} else if ("true".equals(bean.getResult())) {
			// The marker has only aid and title set; all its other fields stay null.
			News news = new News();
			news.setAid("-100");
			news.setTitle(bean.getMsg());
			list.add(news);
		}
		return list;
	}

	public static List<LingGan> GetLingGanList(String url) {
		List<LingGan> list = new ArrayList<LingGan>();
		JsonResultBean bean = NetService.getJsonObjectsByUrl(url);
		if ("false".equals(bean.getResult())) {
			for (JSONObject jo : bean.getJsonobjects()) {
				LingGan linggan = new LingGan();
				linggan.setIid(jo.optString("iid"));
				linggan.setTitle(jo.optString("title"));
				linggan.setImageurl(jo.optString("imageurl"));
				linggan.setFavornot(jo.optString("favornot", "false"));
				List<LingganDetail> details = new ArrayList<LingganDetail>();
				JSONArray ja = jo.optJSONArray("details");
				// The null test sits in the loop condition, so a missing details array just yields
				// an empty details list.
				for (int i = 0; ja != null && i < ja.length(); i++) {
					JSONObject dj = ja.optJSONObject(i);
					LingganDetail detail = new LingganDetail();
					// Details get the parent's iid rather than one of their own.
					detail.setIid(linggan.getIid());
					detail.setImage(dj.optString("image"));
					detail.setDesc(dj.optString("desc"));
					details.add(detail);
				}
				linggan.setLinggandetaillist(details);
				list.add(linggan);
			}
		} else if ("true".equals(bean.getResult())) {
			LingGan linggan = new LingGan();
			linggan.setIid("-100");
			linggan.setTitle(bean.getMsg());
			list.add(linggan);
		}
		return list;
	}

	public static List<ChiCun> GetChiCunList(String url) {
		List<ChiCun> list = new ArrayList<ChiCun>();
		JsonResultBean bean = NetService.getJsonObjectsByUrl(url);
		if ("false".equals(bean.getResult())) {
			for (JSONObject jo : bean.getJsonobjects()) {
				ChiCun chicun = new ChiCun();
				chicun.setName(jo.optString("name"));
				chicun.setIcon(jo.optString("icon"));
				chicun.setIconImage(jo.optString("iconImage"));
				ArrayList<Sizeitem> items = new ArrayList<Sizeitem>();
				JSONArray ja = jo.optJSONArray("items");
				// A missing items array gives an empty list, never null, for a successful entry.
				for (int i = 0; ja != null && i < ja.length(); i++) {
					JSONObject ij = ja.optJSONObject(i);
					Sizeitem item = new Sizeitem();
					item.setName(ij.optString("name"));
					item.setBrief(ij.optString("brief"));
					item.setCategory(ij.optString("category"));
					item.setIndicatorIcon(ij.optString("indicatorIcon"));
					item.setSizeImage(ij.optString("sizeImage"));
					items.add(item);
				}
				chicun.setItems(items);
				list.add(chicun);
			}
		} else if ("true".equals(bean.getResult())) {
			ChiCun chicun = new ChiCun();
			// ChiCun has no id field, so the marker goes into icon and the server message into
			// name.
			chicun.setIcon("-100");
			chicun.setName(bean.getMsg());
			list.add(chicun);
		}
		return list;
	}

	public static List<Favorite> GetFavoritesList(String url) {
		List<Favorite> list = new ArrayList<Favorite>();
		JsonResultBean bean = NetService.getJsonObjectsByUrl(url);
		if ("false".equals(bean.getResult())) {
			for (JSONObject jo : bean.getJsonobjects()) {
				Favorite fav = new Favorite();
				fav.setId(jo.optString("id"));
				fav.setTitle(jo.optString("title"));
				fav.setUrl(jo.optString("url"));
				fav.setImage(jo.optString("image"));
				fav.setType(jo.optString("type"));
				fav.setType_id(jo.optString("type_id"));
				list.add(fav);
			}
		} else if ("true".equals(bean.getResult())) {
			Favorite fav = new Favorite();
			fav.setId("-100");
			fav.setTitle(bean.getMsg());
			list.add(fav);
		}
		return list;
	}

	public static Boolean SetFav(String... strs) {
		// True means NetService returned a non-null object; the reply's content is not inspected
		// here.
		return NetService.getJsonObjectsByPostUrlFav(strs) != null;
	}

	public static Boolean SetLike(String... strs) {
		return NetService.getJsonObjectsByPostUrlLike(strs) != null;
	}

	public static Boolean SetUrlFav(String... strs) {
		return NetService.getJsonObjectsByPostUrlurlFav(strs) != null;
	}
}
