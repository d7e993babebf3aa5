/*
 * Holds one entry of a ChiCun's items list, read by GetBeansService.GetChiCunList from the keys
 * name, brief, category, indicatorIcon and sizeImage. It is Serializable so a list of them can
 * pass between activities in the itemlist extra, as SizeImageActivity does.
 */
package app.ui.javabean;

import java.io.Serializable;

public class Sizeitem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String brief;
	private String category;
	private String indicatorIcon;
	private String sizeImage;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getIndicatorIcon() {
		return indicatorIcon;
	}

	public void setIndicatorIcon(String indicatorIcon) {
		this.indicatorIcon = indicatorIcon;
	}

	public String getSizeImage() {
		return sizeImage;
	}

	public void setSizeImage(String sizeImage) {
		this.sizeImage = sizeImage;
	}
}
