/*
 * Holds one detail of a LingGan entry: an image, a description, and in iid the iid of the LingGan
 * it belongs to, as GetBeansService.GetLingGanList sets it.
 */
package app.ui.javabean;

import java.io.Serializable;

public class LingganDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private String iid;
	private String image;
	private String desc;

	public String getIid() {
		return iid;
	}

	public void setIid(String iid) {
		this.iid = iid;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
