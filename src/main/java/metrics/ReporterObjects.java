/*
 * Collects named counter values under one session built from an id and a timestamp. The
 * constructor creates the session, and each add appends a new name/value entry to a list in call
 * order.
 */
package metrics;

import java.util.ArrayList;
import java.util.List;

public class ReporterObjects {

	ReporterSession session;

	public ReporterObjects(String id, long timemestamp) {
		session = new ReporterSession(id, timemestamp);
	}

	List<CountItem> counters = new ArrayList<CountItem>();

	/**
	 * Repeated names are kept as separate entries, not summed or replaced.
	 */
	public void add(String name, long value) {
		counters.add(new CountItem(name, value));
	}

	private class ReporterSession {
		String id;
		long created;

		private ReporterSession(String id, long created) {
			this.id = id;
			this.created = created;
		}
	}

	private class CountItem {
		String name;
		long value;

		private CountItem(String name, long value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}
}
