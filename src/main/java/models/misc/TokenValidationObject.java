package models.misc;

import models.timeline.SessionData;

/**
 * Answer of the token check: {"response":{"evaristo":bool,"facebook":bool}}, the same two flags
 * the session keeps as its settings' tokens.
 */
public class TokenValidationObject {

	SessionData.Session_data.Settings.Tokens response;

	public SessionData.Session_data.Settings.Tokens getResponse() {
		return response;
	}
}
