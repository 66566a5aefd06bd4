/*
 * Says which parts of a ticket to show, with one Fields set for the preview and one for the
 * expanded view. Each Fields holds flags for the entity card, tags and action bar, plus nested
 * Date, Body and read-more settings.
 */
package models.timelinenew;

import java.io.Serializable;

public class Builder implements Serializable {

	Fields preview;
	Fields expand;

	public Fields getPreview() {
		return preview;
	}

	public Fields getExpand() {
		return expand;
	}

	public class Fields implements Serializable {
		boolean entityCard;
		Date date;
		Body body;
		ExpandData expandData;
		boolean tags;
		boolean actionBar;

		public boolean isEntityCard() {
			return entityCard;
		}

		public Date getDate() {
			return date;
		}

		public Body getBody() {
			return body;
		}

		public ExpandData getExpandData() {
			return expandData;
		}

		public boolean isTags() {
			return tags;
		}

		/**
		 * Reads the actionBar field, so the JSON key is actionBar even though the getter is named
		 * for actions.
		 */
		public boolean isActions() {
			return actionBar;
		}

		public class ExpandData implements Serializable {
			public boolean isReadMore() {
				return readMore;
			}

			public void setReadMore(boolean readMore) {
				this.readMore = readMore;
			}

			boolean readMore;
		}

		/**
		 * Holds three display flags; it is this nested class, not java.util.Date.
		 */
		public class Date implements Serializable {
			boolean visible;
			boolean hours;
			boolean day;

			public boolean isVisible() {
				return visible;
			}

			public boolean isHours() {
				return hours;
			}

			public boolean isDay() {
				return day;
			}
		}

		public class Body implements Serializable {
			boolean title;
			boolean message;
			boolean description;

			public boolean isTitle() {
				return title;
			}

			public boolean isMessage() {
				return message;
			}

			public boolean isDescription() {
				return description;
			}
		}
	}
}
