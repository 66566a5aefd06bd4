/*
 * Holds two tag lists, user and entity, read through getters.
 */
package models.contactsnew;

import java.util.List;

import models.timelinenew.Tag;

public class Tags {
	
	List<Tag> user;
	List<Tag> entity;

	public List<Tag> getEntity() {
		return entity;
	}
	public List<Tag> getUser() {
		return user;
	}
}
