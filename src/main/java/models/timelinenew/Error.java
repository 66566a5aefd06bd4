package models.timelinenew;

import java.io.Serializable;

/**
 * One server error: a numeric code, a message and the network it concerns (e.g. "facebook").
 */
public class Error implements Serializable {

	int code;
	String message;
	String source;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getSource() {
		return source;
	}
}
