/*
 * Holds one LingGan entry built by GetBeansService.GetLingGanList, together with its detail
 * entries.
 */
package app.ui.javabean;

import java.io.Serializable;
import java.util.List;

public class LingGan implements Serializable {
	private static final long serialVersionUID = 1L;
	private String iid;
	private String title;
	private String imageurl;
	/**
	 * A string flag that is "false" when the reply omits it.
	 */
	private String favornot;
	/**
	 * Each detail copies this entry's iid. The list is empty, not null, when the reply has no
	 * details array; it is null only for the failure marker whose iid is "-100".
	 */
	private List<LingganDetail> linggandetaillist;

	public String getIid() {
		return iid;
	}

	public void setIid(String iid) {
		this.iid = iid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getFavornot() {
		return favornot;
	}

	public void setFavornot(String favornot) {
		this.favornot = favornot;
	}

	public List<LingganDetail> getLinggandetaillist() {
		return linggandetaillist;
	}

	public void setLinggandetaillist(List<LingganDetail> linggandetaillist) {
		this.linggandetaillist = linggandetaillist;
	}
}
