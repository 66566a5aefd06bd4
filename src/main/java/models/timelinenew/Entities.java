/*
 * Lists the entities a ticket comes from and goes to. Each TicketEntity has ids, a type, a link,
 * tags, avatars, a name and a description with positioned links. Avatar.getLarge adds the active
 * Facebook token to graph.facebook image links when one is available. Name.getFull falls back to
 * the first name when the full name is missing.
 */
package models.timelinenew;

import connects.FacebookConnect;

import java.io.Serializable;
import java.util.List;

public class Entities implements Serializable {

	List<TicketEntity> from;

	public List<TicketEntity> getFrom() {
		return from;
	}
	
	public TicketEntity getFromUnique() {
		// Assumes a non-empty from list: an empty list throws IndexOutOfBoundsException and a null
		// one throws NullPointerException.
		return from.get(0);
	}

	List<TicketEntity> to;

	public List<TicketEntity> getTo() {
		return to;
	}

	public class TicketEntity implements Serializable {

		String idSource;
		String id;
		String type;
		String url;
		Tags tags;
		Avatar avatars;
		Name name;
		Description description;

		public Name getName() {
			return name;
		}

		public Avatar getAvatars() {
			return avatars;
		}

		public Description getDescription() {
			return description;
		}

		/**
		 * Returns idSource, the same value as getIdSource.
		 */
		public String getId() {
			return idSource;
		}

		public String getIdSource() {
			return idSource;
		}

		public String getType() {
			return type;
		}

		public String getUrl() {
			return url;
		}

		public Tags getTags() {
			return tags;
		}

		public class Description implements Serializable {
			String text;
			List<Url> urls;

			public String getText() {
				return text;
			}

			public List<Url> getUrls() {
				return urls;
			}

			public class Url {
				Long pos;
				Long len;
				String url;

				public String getUrl() {
					return url;
				}

				public Long getPos() {
					return pos;
				}

				public Long getLen() {
					return len;
				}
			}
		}

		public class Avatar implements Serializable {

			String small;
			String large;
			String original;

			public String getSmall() {
				return small;
			}

			/**
			 * Only links containing graph.facebook are changed. With token T, a value ending in
			 * ?type=large becomes ?type=large&access_token=T. A null token, or any exception from
			 * the lookup, returns the link unchanged.
			 */
			public String getLarge() {

				if (large != null && large.contains("graph.facebook")) {

					try {
						String token = FacebookConnect.getActiveToken();
						return token != null ? large
								+ "&access_token=" + token
								: large;
					} catch (Exception e) {
						return large;
					}
				}

				return large;
			}

			public String getOriginal() {

				return original;
			}

		}

		public class Name implements Serializable {
			String full;
			String first;
			String last;

			public String getFull() {
				// Returns null only when full and first are both null.
				return full != null ? full : first;
			}

			public String getFirst() {
				return first;
			}

			public String getLast() {
				return last;
			}

		}

		public class Tags implements Serializable {
			List<Tag> entity;
			List<Tag> user;

			public List<Tag> getEntity() {
				return entity;
			}

			public List<Tag> getUser() {
				return user;
			}
		}
	}
}
