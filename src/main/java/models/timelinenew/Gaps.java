package models.timelinenew;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holes the server left in each network's timeline, keyed like Paging. A gap runs from "from" to
 * "to" (unix seconds).
 */
public class Gaps implements Serializable {

	List<Gap> facebook;
	List<Gap> linkedin;
	List<Gap> twitter;
	List<Gap> feedly;
	List<Gap> bookmark;

	/**
	 * Maps the service's list names ("Facebook", "LinkedIn", "Twitter", "RSS", "Bookmark") to the
	 * payload keys; "Entity" mixes networks, so it gets every network's gaps. Null when none.
	 */
	public List<Gap> getGapBySource(String source) {
		List<Gap> gaps;
		if (source.equals("Facebook"))
			gaps = facebook;
		else if (source.equals("LinkedIn"))
			gaps = linkedin;
		else if (source.equals("Twitter"))
			gaps = twitter;
		else if (source.equals("RSS"))
			gaps = feedly;
		else if (source.equals("Bookmark"))
			gaps = bookmark;
		else if (source.equals("Entity")) {
			gaps = new ArrayList<Gap>();
			addAll(gaps, facebook);
			addAll(gaps, linkedin);
			addAll(gaps, twitter);
			addAll(gaps, feedly);
		} else
			gaps = null;

		return gaps == null || gaps.isEmpty() ? null : gaps;
	}

	private static void addAll(List<Gap> to, List<Gap> from) {
		if (from != null)
			to.addAll(from);
	}

	public static class Gap implements Serializable {
		long from;
		long to;

		public long getFrom() {
			return from;
		}

		public long getTo() {
			return to;
		}
	}
}
