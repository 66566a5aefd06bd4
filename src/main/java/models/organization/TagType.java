package models.organization;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A filter tag of the organization tree: a SIMPLE tag is just a name, a GROUP tag ("activity",
 * "page", "friend") also holds the names of its member tags.
 */
public class TagType implements Serializable {

	private String name;
	private MyOrganizationObject.Type type;
	private ArrayList<String> groupTags;

	public TagType() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public MyOrganizationObject.Type getType() {
		return type;
	}

	public void setType(MyOrganizationObject.Type type) {
		this.type = type;
	}

	public ArrayList<String> getGroupTags() {
		return groupTags;
	}

	public void setGroupTags(ArrayList<String> groupTags) {
		this.groupTags = groupTags;
	}

	@Override
	public String toString() {
		return name + " (" + type + ")" + (groupTags != null ? " " + groupTags : "");
	}
}
