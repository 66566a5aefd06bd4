/*
 * Holds since, until and count values for each of five networks, with one Network object per
 * network.
 */
package models.timelinenew;

import java.io.Serializable;

public class Paging implements Serializable {

	Network facebook;
	Network linkedin;
	Network twitter;
	Network feedly;
	Network bookmark;

	public Network getFacebook() {
		return facebook;
	}

	public Network getLinkedin() {
		return linkedin;
	}

	public Network getTwitter() {
		return twitter;
	}

	public Network getFeedly() {
		return feedly;
	}

	public Network getBookmark() {
		return bookmark;
	}
	
	/**
	 * True when at least one network object is present, so a response with no paging keys gives
	 * false.
	 */
	public boolean isValid(){
		return facebook != null || linkedin != null || twitter != null || feedly != null || bookmark != null; 
	}

	public class Network implements Serializable {
		private String since;

		private String until;

		private int count;

		public String getSince() {
			return since;
		}

		public String getUntil() {
			return until;
		}

		public int getCount() {
			return count;
		}

	}
}
