/*
 * Models a response of read-list items, each carrying descriptive fields, owners and actions. An
 * item can build its own timeline query URL. generateFormulaURL walks the field names in
 * requestFields and calls the matching no-argument getter on the item by reflection. It then
 * URL-encodes the resulting name/value pairs after Endpoints.MASTER_TIMELINE. getTypes and
 * getSource flatten string lists into comma-separated text.
 */
package models.explore;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import utils.Text;

import webServices.Endpoints;

public class ReadList {

	List<ReadListItem> response;
	
	public List<ReadListItem> getResponse() {
		return response;
	}



	public class ReadListItem implements Serializable{

		private static final long	serialVersionUID	= 2439209257670708235L;
		List<String>				types;

		String idformula;

		String						type;
		String						name;
		String						description;
		String						avatar;
		String						cover;
		String						UUID;
		List<String>				networks;
		List<Owner>					owner;

		List<String>				requestFields;
		
		String alias;

		boolean						favorite;
		String						descriptionPreview;

		Actions						actions;

		/**
		 * Joins types with commas and no spaces: ["a","b"] gives "a,b". A null list gives the text
		 * "null", and an empty list gives "".
		 */
		public String getTypes() {
			String res = "";
			if (this.types == null) {
				res = "null";
			} else {
				for (String type : this.types) {
					if (!res.equals("")) {
						res += ",";
					}
					res += type;
				}
			}

			return res;
		}

		public List<String> getRequiredFields() {
			return requestFields;
		}

		public String getAlias() {
			return alias;
		}
		
		public String getIdReadList() {
			return idformula;
		}
		public String getIdformula() {
			return idformula;
		}

		public String getType() {
			return type;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getCover() {
			return cover;
		}

		public String getUUID() {
			return UUID;
		}

		/**
		 * Delegates to getSource, so a required field named "networks" resolves by reflection to a
		 * String getter that returns the joined list.
		 */
		public String getNetworks() {
			return this.getSource();
		}

		public String getSource() {
			String res = "";
			if (this.networks == null) {
				res = "null";
			} else {
				for (String network : this.networks) {
					if (!res.equals("")) {
						res += ",";
					}
					res += network;
				}
			}

			return res;
		}

		public boolean isFavorite() {
			return favorite;
		}

		public void setFavorite(boolean favorite) {
			this.favorite = favorite;
		}

		public String getDescriptionPreview() {
			return descriptionPreview;
		}
				

		public List<Owner> getOwner() {
			return owner;
		}

		public Actions getActions() {
			return actions;
		}

		// builds the timeline URL, reading each required field through its getter by reflection
		public String generateFormulaURL() {

			List<NameValuePair> qparams = new ArrayList<NameValuePair>();

			// requestFields must not be null, because iterating a null list throws before any URL
			// is built.
			for (String field : this.getRequiredFields()) {

				// getDeclaredMethod finds only no-argument methods declared on ReadListItem
				// itself, named "get" followed by Text.capitalize(field).
				Class c = this.getClass();
				try {
					Method fieldR = c.getDeclaredMethod("get"
							+ Text.capitalize(field));
					// Each required field must name a getter that returns String. A getter of
					// another type, such as getOwner, fails this cast with a ClassCastException
					// that none of the catches below handle.
					String fieldValue = (String) fieldR.invoke(this);
					qparams.add(new BasicNameValuePair(field, fieldValue));
				} catch (SecurityException e) {
					System.out.println(e);
				} catch (IllegalAccessException e) {
					System.out.println(e);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}

			}

			// Pairs are form-encoded as UTF-8, so a field alias with value "a b" adds alias=a+b.
			// With no pairs the URL ends in a bare "?".
			return Endpoints.MASTER_TIMELINE + "?"
					+ URLEncodedUtils.format(qparams, "UTF-8");

		}

		/**
		 * Holds one owner's name, description and avatar, and is reached through getOwner.
		 */
		public class Owner implements Serializable{

			private static final long	serialVersionUID	= 4941207710340861461L;
			String						name;
			String						description;
			String						avatar;

			public String getName() {
				return name;
			}

			public String getDescription() {
				return description;
			}

			public String getAvatar() {
				return avatar;
			}

		}

		public class Actions implements Serializable{
			private static final long	serialVersionUID	= 4610283910119952166L;
			String						share;

			public String getShare() {
				return share;
			}
		}

	}
}
