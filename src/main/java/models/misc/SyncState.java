/*
 * Tracks sync progress for contacts and for the feed, each as a State holding four per-network
 * flags. It also keeps a refresh flag and one notify flag per network. The constructor creates
 * feed with every flag true but leaves contacts null until setContacts is called.
 * isContactsSyncing and toString therefore need contacts set first. isContactsSyncing combines
 * these flags with connection status read from the application's session data.
 */
package models.misc;

import net.midalor.evaristo.MidalorApplication;

public class SyncState {


	private boolean isRefreshNeeded;

	public class State {
		boolean facebook;
		boolean linkedin;
		boolean twitter;
		boolean feedly;

		public boolean isFacebook() {
			return facebook;
		}


		public void setFacebook(boolean facebook) {
			this.facebook = facebook;
		}
		
		
		
		public boolean isLinkedin() {
			return linkedin;
		}
		
		
		public void setLinkedin(boolean linkedin) {
			this.linkedin = linkedin;
		}
		
		
		public boolean isTwitter() {
			return twitter;
		}
		
		
		public void setTwitter(boolean twitter) {
			this.twitter = twitter;
		}
		
		public boolean isFeedly() {
			return feedly;
		}
		
		public void setFeedly(boolean feedly) {
			this.feedly = feedly;
		}
		
		/**
		 * Marks all four networks done. A new State starts with every flag false.
		 */
		public void setAllGood(){
			facebook = true;
			linkedin = true;
			twitter = true;
			feedly = true;
		}
	}
	
	public SyncState(){
		feed = new State();
		feed.setAllGood();
	}

	public boolean isRefreshNeeded() {
		return isRefreshNeeded;
	}

	public void setRefreshNeeded(boolean isRefreshNeeded) {
		this.isRefreshNeeded = isRefreshNeeded;
	}

	State	contacts;
	State	feed;

	public State getContacts() {
		return contacts;
	}

	public void setContacts(State contacts) {
		this.contacts = contacts;
	}

	public State getFeed() {
		return feed;
	}

	public void setFeed(State feed) {
		this.feed = feed;
	}
	
	
	public boolean isContactsSyncing(){
		// True when any of LinkedIn, Twitter or Feedly is connected but its contacts flag is still
		// false; Facebook is not checked. Example: with Twitter connected and contacts.twitter
		// false, the result is true even if the other networks are done.
		return (MidalorApplication.getInstance().getSessionData().isLinkedinConnect() && !this.getContacts().isLinkedin()) ||
				(MidalorApplication.getInstance().getSessionData().isTwitterConnect() && !this.getContacts().isTwitter()) ||
				(MidalorApplication.getInstance().getSessionData().isFeedlyConnect() && !this.getContacts().isFeedly());
	}
	
	boolean needFacebookNotify;

	public  boolean isNeedFacebookNotify() {
		return this.needFacebookNotify;
	}

	
		boolean needLinkedinNotify;
	
		public boolean isNeedLinkedinNotify() {
			return needLinkedinNotify;
		}
		public void setNeedLinkedinNotify(boolean needLinkedinNotify) {
			this.needLinkedinNotify = needLinkedinNotify;
		}
		
		boolean needTwitterNotify;
		
		public boolean isNeedTwitterNotify() {
			return needTwitterNotify;
		}
		public void setNeedTwitterNotify(boolean needTwitterNotify) {
			this.needTwitterNotify = needTwitterNotify;
		}
		
		
		boolean needFeedlyNotify;
	
		public boolean isNeedFeedlyNotify() {
			return needFeedlyNotify;
		}
		public void setNeedFeedlyNotify(boolean needFeedlyNotify) {
			this.needFeedlyNotify = needFeedlyNotify;
		}
	
	
	/**
	 * Reads the feed state, not contacts; the constructor sets it true until a new feed State
	 * replaces it.
	 */
	public boolean isFacebookSync(){
		return this.getFeed().isFacebook();
	}

	public void setNeedFacebookNotify(boolean needFacebookNotify) {
		this.needFacebookNotify = needFacebookNotify;
	}
	
	
	@Override
	public String toString() {
		// Prints only the contacts Facebook and Feedly flags and the feed Facebook and LinkedIn
		// flags.
		return "contacts: \nfacebook: " + this.getContacts().isFacebook() + "feedly: " + this.getContacts().isFeedly() + "\n\n feed: \n facebook: " + this.getFeed().isFacebook() + "1n linkedion; " + this.getFeed().isLinkedin();
	}
}
