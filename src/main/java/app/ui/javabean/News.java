/*
 * Holds one news item built by GetBeansService.GetNewsList, with every field a string as read from
 * the reply.
 */
package app.ui.javabean;

import java.io.Serializable;

public class News implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * An aid of "-100" marks a failed query; title then holds the server message instead of a
	 * headline.
	 */
	private String aid;
	private String title;
	private String tag;
	private String time;
	private String image;
	private String url;
	/**
	 * likenonot and favornot are string flags that default to "false" when the reply omits them.
	 */
	private String likenonot;
	private String favornot;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLikenonot() {
		return likenonot;
	}

	public void setLikenonot(String likenonot) {
		this.likenonot = likenonot;
	}

	public String getFavornot() {
		return favornot;
	}

	public void setFavornot(String favornot) {
		this.favornot = favornot;
	}
}
