/*
 * Holds one ChiCun entry filled by GetBeansService.GetChiCunList: a name, two icon strings and its
 * list of Sizeitem entries.
 */
package app.ui.javabean;

import java.io.Serializable;
import java.util.ArrayList;

public class ChiCun implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String icon;
	private String iconImage;
	/**
	 * An ArrayList, which is Serializable, so it can go straight into an Intent extra. For the
	 * failure marker, icon is "-100", name carries the server message and items stays null.
	 */
	private ArrayList<Sizeitem> items;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIconImage() {
		return iconImage;
	}

	public void setIconImage(String iconImage) {
		this.iconImage = iconImage;
	}

	public ArrayList<Sizeitem> getItems() {
		return items;
	}

	public void setItems(ArrayList<Sizeitem> items) {
		this.items = items;
	}
}
