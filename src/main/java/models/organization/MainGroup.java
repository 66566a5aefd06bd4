/*
 * Holds a group name and its TagType list; Source keeps three of these, and the accessors just
 * read or replace both fields.
 */
package models.organization;

import java.io.Serializable;
import java.util.List;

public class MainGroup implements Serializable {
	String groupName;
	List<TagType> Tags;

	public List<TagType> getTags() {
		return Tags;
	}

	public void setTags(List<TagType> tags) {
		Tags = tags;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
