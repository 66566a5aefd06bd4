/*
 * Holds a response list of category entries. Each entry has an id, a category, a description, an
 * avatar, two icon fields and a type, all read through plain getters. The entry class shares the
 * name ReadListItem with the one in ReadList but is a separate nested type with different fields.
 */
package models.explore;

import java.io.Serializable;
import java.util.List;

public class RealistCategories implements Serializable{

	private static final long	serialVersionUID	= 8311391883883609711L;


	List<ReadListItem> response;


	public List<ReadListItem> getResponse() {
		return response;
	}


	public class ReadListItem implements Serializable{

		private static final long	serialVersionUID	= 4054267129109325466L;
		String category;
		String id;
		String description;
		String avatar;
		String icon;
		String iconM;
		String type;
		
		public String getCategory() {
			return category;
		}
		
		public String getId() {
			return id;
		}
		
		public String getDescription() {
			return description;
		}
		
		public String getAvatar() {
			return avatar;
		}
		
		public String getIcon() {
			return icon;
		}
		
		public String getIconM() {
			return iconM;
		}
		
		public String getType() {
			return type;
		}
		
		
	}
}
