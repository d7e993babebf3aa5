/*
 * Holds one favorite entry built by GetBeansService.GetFavoritesList from the keys id, title, url,
 * image, type and type_id, with every field kept as a string.
 */
package app.ui.javabean;

import java.io.Serializable;

public class Favorite implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * "-100" here marks a failed query rather than a real entry; title then holds the server's
	 * message.
	 */
	private String id;
	private String title;
	private String url;
	private String image;
	private String type;
	private String type_id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}
}
