/*
 * Mirrors MyOrganizationObject with nested classes and no Serializable: one Network per network
 * plus a general fallback, chosen by tab name. Each Network has a format, a state and an entity.
 * Format and state share the Format shape of a tag list and an activity group. The entity holds a
 * tag list and page and friend groups.
 */
package models.organization;

import java.util.ArrayList;
import java.util.List;

public class Organization {
	Network general;
	Network facebook;
	Network linkedin;
	Network twitter;
	Network feedly;
	Network pipeline;
	Network readlist;

	public Network getReadlist() {
		return readlist;
	}

	public void setReadlist(Network readlist) {
		this.readlist = readlist;
	}

	public Network getFacebook() {
		return facebook;
	}

	public Network getLinkedin() {
		return linkedin;
	}

	public void setLinkedin(Network linkedin) {
		this.linkedin = linkedin;
	}

	public Network getTwitter() {
		return twitter;
	}

	public Network getFeedly() {
		return feedly;
	}

	public Network getPipeline() {
		return pipeline;
	}

	public void setFacebook(Network facebook) {
		this.facebook = facebook;
	}

	public void setTwitter(Network twitter) {
		this.twitter = twitter;
	}

	public void setFeedly(Network feedly) {
		this.feedly = feedly;
	}

	public void setPipeline(Network pipeline) {
		this.pipeline = pipeline;
	}

	public Network getGeneral() {
		return general;
	}

	/**
	 * Matching is exact and case-sensitive. "RSS" gives feedly, "BOOKMARK" gives pipeline and
	 * lowercase "readlist" gives readlist. Lowercase "facebook" or any unknown name falls back to
	 * general, and a null source throws NullPointerException.
	 */
	public Network getTagsBySource(String source) {
		return source.equals("Facebook") ? getFacebook()
				: source.equals("Twitter") ? getTwitter()
						: source.equals("RSS") ? getFeedly() : source
								.equals("BOOKMARK") ? getPipeline() : source
								.equals("LinkedIn") ? getLinkedin() : source
								.equals("readlist") ? getReadlist() : getGeneral();
	}

	public class Network {
		Format format;

		public Format getFormat() {
			return format;
		}

		/**
		 * State reuses the Format type, so it has the same tag list and activity group as format.
		 */
		Format state;

		public Format getState() {
			return state;
		}

		Entity entity;

		public Entity getEntity() {
			return entity;
		}

		public class Format {
			List<String> tag;
			Group group;

			public List<String> getTag() {
				return tag;
			}

			public Group getGroup() {
				return group;
			}

			public class Group {
				ArrayList<String> activity;

				public ArrayList<String> getActivity() {
					return activity;
				}
			}
		}

		public class Entity {
			public Group getGroup() {
				return group;
			}

			public List<String> getTag() {
				return tag;
			}

			Group group;
			List<String> tag;

			public class Group {
				ArrayList<String> page;
				ArrayList<String> friend;

				public ArrayList<String> getPage() {
					return page;
				}

				public ArrayList<String> getFriend() {
					return friend;
				}
			}
		}

	}
}
