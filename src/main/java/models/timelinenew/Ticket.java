/*
 * Models one timeline item parsed from JSON. It holds ids, source, content and post type, text
 * fields, a Builder for display, creation time, entities, tags, media, actions and ComponentObject
 * triggers. Story.getText turns mentioned subjects into HTML links. Tags keeps the liked,
 * bookmarked and read states as named tags in its state list, and its setters add or remove those
 * tags.
 */
package models.timelinenew;

import brands.ComponentObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class Ticket implements Serializable {

	private String ownerId;

	private String id;

	private String key;

	private String source;

	private String contentType;

	private String postType;

	private Builder builder;

	private String title;

	private String url;

	private Story story;

	private String originUrl;

	private String description;
	
	private String expandInfo;

	private Created created;

	private Entities entities;

	private Tags tags;

	private Actions actions;

	private Media media;

	private String message;

	private boolean expandable;

	private List<ComponentObject> triggers;

	public Ticket(String id, String source, String type, String messsage) {
		this.id = id;
		this.source = source;
		this.contentType = type;
		this.message = messsage;
		// Format and state get empty lists, so the state setters and queries work on a ticket
		// built this way; user stays null.
		this.tags = new Tags(new ArrayList<Tag>(), new ArrayList<Tag>(), null);
	}

	public List<ComponentObject> getTriggers() {
		return triggers;
	}

	/**
	 * Scans the triggers in order and returns the first one whose id equals the argument. It
	 * returns null when there are no triggers or no match. A trigger whose getIdTrigger returns
	 * null throws.
	 */
	public ComponentObject getTriggerById(String id) {
		if (triggers != null) {
			for (ComponentObject trigger : triggers) {
				if (trigger.getIdTrigger().equals(id)) {
					return trigger;
				}
			}
		}
		return null;
	}

	public Builder getBuilder() {
		return builder;
	}

	public boolean isExpandable() {
		return expandable;
	}

	public String getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getSource() {
		return source;
	}

	public String getExpandInfo() {
		return expandInfo;
	}

	/**
	 * Matches the source exactly in lowercase, unlike the capitalized tab names used in
	 * Organization; a null source throws.
	 */
	public boolean isFeedly() {
		return source.equals("feedly");
	}

	public boolean isFacebook() {
		return source.equals("facebook");
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getContentType() {
		return contentType;
	}

	public String getPostType() {
		return postType;
	}

	public String getUrl() {
		return url;
	}

	public String getOriginUrl() {
		return originUrl;
	}

	public String getDescription() {
		return description;
	}

	public Story getStory() {
		return story;
	}

	public Created getCreated() {
		return created;
	}

	public Entities getEntities() {
		return entities;
	}

	public Tags getTags() {
		return tags;
	}

	public Actions getActions() {
		return actions;
	}

	public Media getMedia() {
		return media;
	}

	public class Story implements Serializable {
		String text;
		List<Info> info;

		/**
		 * Each non-empty subject has all its occurrences replaced by a link, with the url and
		 * subject escaped. For example, text "Ann liked this" with subject "Ann" and url u gives
		 * <a href="u">Ann</a> liked this. Replacements run in list order on the growing string, so
		 * a later subject is also matched inside links already inserted. The text itself is not
		 * escaped, and a null text throws once any subject applies.
		 */
		public String getText() {
			String story = this.text;

			if (info != null) {
				for (Info i : info) {
					if (!StringUtils.isEmpty(i.getSubject()))
						story = story.replace(
								i.getSubject(),
								"<a href=\""
										+ StringEscapeUtils.escapeHtml4(i.getUrl())
										+ "\">"
										+ StringEscapeUtils.escapeHtml4(i.getSubject())
										+ "</a>");
				}
			}

			return story;
		}

		public List<Info> getInfo() {
			return info;
		}

		public class Info implements Serializable {
			String url;
			String subject;

			public String getUrl() {
				return url;
			}

			public String getSubject() {
				return subject;
			}
		}
	}

	public class Created implements Serializable {

		private String timestamp;

		/**
		 * Stored as a boxed Long, so it is null when absent.
		 */
		private Long unix;

		public Long getUnix() {
			return unix;
		}

		public String getTimestamp() {
			return timestamp;
		}
	}

	public class Tags implements Serializable {
		List<Tag> format;
		List<Tag> state;
		List<Tag> user;

		public Tags(List<Tag> format, List<Tag> state, List<Tag> user) {
			this.format = format;
			this.state = state;
			this.user = user;
		}

		public List<Tag> getFormat() {
			return format;
		}

		public List<Tag> getState() {
			return state;
		}

		public List<Tag> getUser() {
			return user;
		}

		/**
		 * Turning on adds a liked tag only when none is found, and returns as soon as one exists.
		 * Turning off removes every liked tag, duplicates included. Removal goes through the
		 * iterator so the list can change during the scan.
		 */
		public void setLiked(boolean liked) {
			for (Iterator<Tag> iter = state.iterator(); iter.hasNext();) {
				Tag tag = iter.next();

				if (!tag.getName().equals("liked")) {
					continue;
				}

				if (liked) {
					return;
				} else {
					iter.remove();
				}
			}

			if (liked) {
				state.add(new Tag("liked", true));
			}
		}

		/**
		 * True if any state tag is named liked; a tag with a null name throws.
		 */
		public boolean isLiked() {
			boolean liked = false;

			for (Tag t : state) {
				if (t.getName().equals("liked")) {
					liked = true;
					break;
				}
			}

			return liked;
		}

		/**
		 * Uses the same add-if-missing, remove-all steps as setLiked, for the bookmarked tag.
		 */
		public void setBookmarked(boolean bookmark) {
			for (Iterator<Tag> iter = state.iterator(); iter.hasNext();) {
				Tag tag = iter.next();
				if (!tag.getName().equals("bookmarked")) {
					continue;
				}
				if (bookmark) {
					return;
				} else {
					iter.remove();
				}
			}
			if (bookmark) {
				state.add(new Tag("bookmarked", true));
			}
		}

		public boolean isBookmarked() {
			boolean bookmark = false;
			for (Tag t : state) {
				if (t.getName().equals("bookmarked")) {
					bookmark = true;
					break;
				}
			}
			return bookmark;
		}

		/**
		 * Uses the same steps again for the read tag; each state has its own name, so the three
		 * setters never touch each other's tags.
		 */
		public void setRead(boolean read) {
			for (Iterator<Tag> iter = state.iterator(); iter.hasNext();) {
				Tag tag = iter.next();
				if (!tag.getName().equals("read")) {
					continue;
				}
				if (read) {
					return;
				} else {
					iter.remove();
				}
			}
			if (read) {
				state.add(new Tag("read", true));
			}
		}

		public boolean isRead() {
			boolean read = false;
			for (Tag t : state) {
				if (t.getName().equals("read")) {
					read = true;
					break;
				}
			}
			return read;
		}
	}

	public class Actions implements Serializable {
		TicketAction like;
		TicketAction bookmark;
		TicketAction read;
		TicketAction delete;
		TicketAction expand;
		TicketAction expandFallback;

		public TicketAction getLike() {
			return like;
		}

		public TicketAction getBookmark() {
			return bookmark;
		}

		public TicketAction getRead() {
			return read;
		}

		public TicketAction getDelete() {
			return delete;
		}

		public TicketAction getExpand() {
			return expand;
		}

		public TicketAction getExpandFallback() {
			return expandFallback;
		}
	}

	/**
	 * Holds one action's status and url, read as given from the JSON.
	 */
	public class TicketAction implements Serializable {
		String status;
		String url;

		public String getUrl() {
			return url;
		}

		public String getStatus() {
			return status;
		}
	}
}
