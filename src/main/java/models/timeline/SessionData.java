/*
 * Models a session response that Gson parses through fromJson. It holds a Response with sync
 * events, session data and an error description, plus a type string and an error list. Gson fills
 * fields by their exact names, so JSON keys must match them, including capitalized ones such as
 * Message and snake_case ones such as first_name. Session_data carries names, email, avatar,
 * tokens, connection flags and Settings. Its setters let callers update tokens and flags on a
 * session that is already parsed.
 */
package models.timeline;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class SessionData implements Serializable {
	private static final long serialVersionUID = 2903426337166123522L;

	/**
	 * The outer type is a String while Response.type is an int; each comes from a key named type
	 * at its own level.
	 */
	Response response;
	String type;
	/**
	 * Uses the Error class from the models.timelinenew package, not one from this package.
	 */
	List<models.timelinenew.Error> errors;

	/**
	 * Exposes the class's serialization id, which is static and the same for every instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public List<models.timelinenew.Error> getErrors() {
		return errors;
	}

	public String getType() {
		return type;
	}

	public Response getResponse() {
		return response;
	}
	
	public class Response implements Serializable {
		private static final long serialVersionUID = -5127253949457235976L;
		List<Sync> sync;
		/**
		 * Filled from a JSON key named sessionData, not session_data, because Gson matches the
		 * field name; getSession_data only exposes it.
		 */
		Session_data sessionData;
		int type;
		String message;
		Description description;

		public List<Sync> getSync() {
			return sync;
		}
		
		public int getType() {
			return type;
		}
		
		public String getMessage() {
			return message;
		}
		
		public Description getDescription() {
			return description;
		}
		
		public Session_data getSession_data() {
			return sessionData;
		}
		
		/**
		 * Error detail with an int Message and an Exception text, both read from capitalized JSON
		 * keys.
		 */
		public class Description implements Serializable {
			private static final long serialVersionUID = -5809813707050074898L;
			int Message;
			String Exception;
			
			public String getException() {
				return Exception;
			}
			
			public int getMessage() {
				return Message;
			}
		}
	}
	
	public class Sync implements Serializable  {
		private static final long serialVersionUID = -6105134600104220750L;
		String id;
		String type;
		String event;
		
		public String getId() {
			return id;
		}
		
		public String getType() {
			return type;
		}
		
		public String getEvent() {
			return event;
		}
	}
	
	public class Session_data implements Serializable  {
		
		private static final long serialVersionUID = -5705807564384983379L;
		String step;
		Settings settings;
		String first_name;
		String last_name;
		String userid;
		/**
		 * Tokens are kept in plain fields and can be replaced through the setters below after
		 * parsing.
		 */
		String idtoken;
		String facebookToken;
		String email;
		String avatar;
		String type;
		String description;
		/**
		 * Each connection flag is false when its key is missing from the JSON.
		 */
		boolean facebookConnect;
		boolean feedlyConnect;
		boolean linkedinConnect;
		boolean twitterConnect;
		
		public Settings getSettings() {
			return settings;
		}
		public void setSettings(Settings settings) {
			this.settings = settings;
		}
		public String getDescription() {
			return description;
		}
		public boolean isFeedlyConnect() {
			return feedlyConnect;
		}
		public void setFeedlyConnect(boolean feedlyConnect) {
			this.feedlyConnect = feedlyConnect;
		}
		public void setFacebookConnect(boolean facebookConnect) {
			this.facebookConnect = facebookConnect;
		}
		public void setLinkedinConnect(boolean linkedinConnect) {
			this.linkedinConnect = linkedinConnect;
		}
		public void setTwitterConnect(boolean twitterConnect) {
			this.twitterConnect = twitterConnect;
		}
		public String getFirst_name() {
			return first_name;
		}
		public String getType() {
			return type;
		}
		public String getLast_name() {
			return last_name;
		}
		public String getUserid() {
			return userid;
		}
		public String getEmail() {
			return email;
		}
		public String getAvatar() {
			return avatar;
		}
		public String getIdtoken() {
			return idtoken;
		}
		public void setIdtoken(String idToken) {
			this.idtoken = idToken;
		}
		public String getFacebookToken() {
			return facebookToken;
		}
		public void setFacebookToken(String facebookToken) {
			this.facebookToken = facebookToken;
		}
		public String getStep() {
			return step;
		}
		public boolean isFacebookConnect() {
			return facebookConnect;
		}
		public boolean isLinkedinConnect() {
			return linkedinConnect;
		}
		public boolean isTwitterConnect() {
			return twitterConnect;
		}
		
		public class Settings implements Serializable {
			private static final long serialVersionUID = -8634083521143337921L;
			boolean hasFacebook;
			boolean hasFavorites;
			boolean dashboard;
			boolean newUser;
			String defaultChannel;
			Tokens tokens;
			
			public Tokens getTokens() {
				return tokens;
			}
			
			public boolean hasFavorite() {
				return hasFavorites;
			}
			
			public boolean hasFacebook() {
				return hasFacebook;
			}
			
			public void setHasFacebook(boolean hasFacebook) {
				this.hasFacebook = hasFacebook;
			}
			public boolean isNewUser() {
				return newUser;
			}
			public boolean isDashboard() {
				return dashboard;
			}
			public void setDashboard(boolean dashboard) {
				this.dashboard = dashboard;
			}
			public String getDefaultChannel() {
				return defaultChannel;
			}
			public void setDefaultChannel(String defaultChannel) {
				this.defaultChannel = defaultChannel;
			}

			/**
			 * Holds two token flags, each false unless it is present in the JSON.
			 */
			public class Tokens implements Serializable {
				boolean evaristo;
				boolean facebook;
				public boolean isEvaristo() {
					return evaristo;
				}
				public void setEvaristo(boolean evaristo) {
					this.evaristo = evaristo;
				}
				public boolean isFacebook() {
					return facebook;
				}
				public void setFacebook(boolean facebook) {
					this.facebook = facebook;
				}
			}			
		}
		
		public class Description implements Serializable {
			private static final long serialVersionUID = 2053435593117341247L;
			String Original;
			String Short;
			
			public String getOriginal() {
				return Original;
			}
			
			public String getShort() {
				return Short;
			}
		}
	}
	
	/**
	 * Returns null when Gson fails on the input, because any exception is caught and dropped. Gson
	 * also returns null for a null string, so callers must check the result before use.
	 */
	public static SessionData fromJson(String json) {
		Gson gson = new Gson();
		SessionData session = null;
		try {
			session = gson.fromJson(json, SessionData.class);
		} catch (Exception e) {
		}

		return session;
	}
}
