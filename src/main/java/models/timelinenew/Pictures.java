package models.timelinenew;

import java.io.Serializable;

public class Pictures implements Serializable {

	private static final long serialVersionUID = -3189032602624172833L;

	String small;
	String medium;
	String large;
	String extraLarge;
	String original;
	String raw;

	public String getSmall() {
		return small;
	}

	public String getMedium() {
		return medium;
	}

	public String getLarge() {
		return large;
	}

	/**
	 * Get extra large picture
	 * 
	 * @return extra large picture
	 */
	public String getExtraLarge() {
		return extraLarge;
	}

	public String getOriginal() {
		return original;
	}

	public String getRaw() {
		return raw;
	}

	/**
	 * Get one picture
	 * 
	 * @return large picture, else medium, else original
	 */
	public String getOne() {
		// Prefers large, then medium, then original; small, extraLarge and raw are never used, and
		// the result is null if all three are null.
		return large != null ? large : medium != null ? medium : original;
	}
	
	/**
	 * Set large picture
	 * @param pic
	 */
	public void setLarge(String pic){
		this.large = pic;
	}
}
