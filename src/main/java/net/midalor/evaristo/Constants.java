/*
 * Shared strings for reporting rate-limited and expired-token states of the connected networks.
 * Each id names a state, and the titles and messages hold the user-facing text for it.
 */
package net.midalor.evaristo;

public class Constants {
	/**
	 * These are non-final statics, so any code can reassign them at runtime.
	 */
	public static String throttledLinkedIn_id = "throttledLinkedIn";
	public static String throttledTwitter_id = "throttledTwitter";
	public static String tokenTwitter_id = "expitedTwitter";
	public static String tokenLinkedin_id = "expiredLinkedin";
	public static String tokenFeedly_id = "expiredFeedly";
	public static String throttledLinkedIn_message = "You have reached the limit of requests from Linkedin, for now you will have to wait until 00h00";
	public static String throttledTwitter_message = "You have reached the limit of requests from Twitter, wait at least 15 minutes";
	
	public static String throttledLinkedIn_tittle = "Linkedin requests limit reached";
	public static String throttledTwitter_tittle = "Twitter requests limit reached";
	
	/**
	 * A single expiry message serves all three networks, and only the titles differ per network.
	 */
	public static String expired_message = "We are sorry, but it seems that your token has expired.\nPlease click below to activate";
	public static String expiredLinkedIn_tittle = "Your Linkedin token has expired";
	public static String expiredTwitter_tittle ="your Twitter token has expired";
	public static String expiredFeedly_tittle ="your Feedly token has expired";
	
	/**
	 * Shorter labels for the same throttled, expired and API-error states.
	 */
	public static String myBase_throttled =  "Limited Requests";
	public static String myBase_expired =  "Account revalidation needed";
	public static String myBase_api_error =  "Temporarily unavailable";
	
	/**
	 * As a static final int this is a compile-time constant that gets inlined into callers, so
	 * changing it means recompiling them.
	 */
	public static final int CURRENT_TUTORIAL_ID = 1;
	
}
