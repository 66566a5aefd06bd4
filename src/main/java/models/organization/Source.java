/*
 * Groups the format, entity and state MainGroup sections of one network, and getByType picks one
 * of them by key.
 */
package models.organization;

import java.io.Serializable;

public class Source implements Serializable {
	MainGroup format;

	public MainGroup getFormat() {
		return format;
	}

	public void setFormat(MainGroup format) {
		this.format = format;
	}

	MainGroup entity;

	public MainGroup getEntity() {
		return entity;
	}

	public void setEntity(MainGroup entity) {
		this.entity = entity;
	}

	MainGroup state;

	public MainGroup getState() {
		return state;
	}

	public void setState(MainGroup state) {
		this.state = state;
	}

	/**
	 * Keys are exact lowercase names; any other key returns null, and a null key throws.
	 */
	public MainGroup getByType(String type) {
		return type.equals("format") ? format : type.equals("entity") ? entity
				: type.equals("state") ? state : null;
	}
}
