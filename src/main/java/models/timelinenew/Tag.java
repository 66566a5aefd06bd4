package models.timelinenew;

import java.io.Serializable;

/**
 * A named tag of a ticket or entity ("liked", "read", "bookmarked", a format...), shown only when
 * visible.
 */
public class Tag implements Serializable {

	String name;
	boolean visible;

	public Tag(String name, boolean visible) {
		this.name = name;
		this.visible = visible;
	}

	public String getName() {
		return name;
	}

	public boolean isVisible() {
		return visible;
	}
}
