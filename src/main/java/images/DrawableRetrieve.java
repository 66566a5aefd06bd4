/*
 * Maps string keys, such as network names, feed sources and post tags, to drawable resource ids,
 * with one static lookup for each place in the interface. Each method compares the key against
 * literals in a fixed order and returns the first match, so keys are case-sensitive, and a null
 * key throws NullPointerException at the first equals or contains. Two lookups return 0 when
 * nothing matches, and the other three always end in a default drawable.
 */
package images;

import net.midalor.evaristo.R;

public class DrawableRetrieve {

	/**
	 * Expects lowercase network names; any other value, capitalised ones included, keeps the
	 * initial 0, which Android treats as no resource.
	 */
	public static int getNetworkImage(String network){
		int image = 0;
		if(network.equals("facebook")){
			image = R.drawable.facebook;
		}else if(network.equals("linkedin")){
			image = R.drawable.linkedin;
		}else if(network.equals("twitter")){
			image = R.drawable.twitter;
		}else if(network.equals("feedly")){
			image = R.drawable.feedly;
		}else if(network.equals("email")){
			image = R.drawable.email;
		}

		return image;

	}

	/**
	 * Expects capitalised source names except "email", which is lowercase here; "RSS" gets the
	 * feedly logo, and unmatched sources return 0.
	 */
	public static int getSourceLogo(String source) {
		int image = 0;

		if (source.equals("Facebook")) {
			image = R.drawable.logo_facebook;
		} else if (source.equals("LinkedIn")) {
			image = R.drawable.logo_linkedin;
		} else if (source.equals("Twitter")) {
			image = R.drawable.logo_twitter;
		} else if (source.equals("RSS")) {
			image = R.drawable.logo_feedly;
		} else if (source.equals("email")) {
			image = R.drawable.email;
		}

		return image;
	}

	/**
	 * Returns the on or off variant of a filter icon according to enable. The "-feedly" test runs
	 * first and uses contains, so any tag holding that text, such as "news-feedly", gets the
	 * feedly icon before the exact matches are tried. Every path assigns a drawable, so unknown
	 * tags get the default filter icon and 0 is never returned.
	 */
	public static int getFilterIcon(String tag, boolean enable) {
		int image = 0;
		if (tag.contains("-feedly")) {
			image = enable ? (R.drawable.feedly_cat_on)
					: (R.drawable.feedly_cat_off);
		} else if (tag.equals("link") || tag.equals("company-share")) {
			image = enable ? (R.drawable.filter_blue_tag_link_on)
					: (R.drawable.filter_blue_tag_link_off);
		} else if (tag.equals("photo")) {
			image = enable ? (R.drawable.filter_blue_tag_photo_on)
					: (R.drawable.filter_blue_tag_photo_off);
		} else if (tag.equals("video")) {
			image = enable ? (R.drawable.filter_blue_tag_video_on)
					: (R.drawable.filter_blue_tag_video_off);
		} else if (tag.equals("simple") || tag.equals("status")
				|| tag.equals("tweet")) {
			image = enable ? (R.drawable.filter_blue_tag_status_on)
					: (R.drawable.filter_blue_tag_status_off);
		} else if (tag.equals("retweet")) {
			image = enable ? (R.drawable.filter_blue_tag_twitter_retweeted_on)
					: (R.drawable.filter_blue_tag_twitter_retweeted_off);
		} else if (tag.equals("connection")) {
			image = enable ? (R.drawable.filter_blue_tag_connection_on)
					: (R.drawable.filter_blue_tag_connection_off);
		} else if (tag.equals("profile")) {
			// "profile" and "profile-update" map to the same pair, as do "company" and
			// "connection-company".
			image = enable ? (R.drawable.filter_profileupdate_on)
					: (R.drawable.filter_profileupdate_off);
		} else if (tag.equals("company-job") || tag.equals("job")) {
			image = enable ? (R.drawable.filter_joboffer_on)
					: (R.drawable.filter_joboffer_off);
		} else if (tag.equals("connection-company")) {
			image = enable ? (R.drawable.filter_companyconnection_on)
					: (R.drawable.filter_companyconnection_off);
		} else if (tag.equals("group")) {
			image = enable ? (R.drawable.filter_followingroup_on)
					: (R.drawable.filter_followingroup_off);
		} else if (tag.equals("recomendation")) {
			// The key here is "recomendation", while getKeyboardIcon matches "recommendation".
			image = enable ? (R.drawable.filter_recomendation_on)
					: (R.drawable.filter_recomendation_off);
		} else if (tag.equals("checkin")) {
			image = enable ? (R.drawable.filter_checkin_on)
					: (R.drawable.filter_checkin_off);
		} else if (tag.equals("page")) {
			image = enable ? (R.drawable.filter_facebookpage_on)
					: (R.drawable.filter_facebookpage_off);
		} else if (tag.equals("favorite") || tag.equals("bookmark")) {
			image = enable ? (R.drawable.filter_bookmarks_on)
					: (R.drawable.filter_bookmarks_off);
		} else if (tag.equals("external-bookmark")) {
			image = enable ? (R.drawable.filter_bookmarks_ex_on)
					: (R.drawable.filter_bookmarks_ex_off);
		} else if (tag.equals("like")) {
			image = enable ? (R.drawable.filter_like_on)
					: (R.drawable.filter_like_off);
		} else if (tag.equals("profile-update")) {
			image = enable ? (R.drawable.filter_profileupdate_on)
					: (R.drawable.filter_profileupdate_off);
		} else if (tag.equals("follow-company")) {
			image = enable ? (R.drawable.filter_follow_company_on)
					: (R.drawable.filter_follow_company_off);
		} else if (tag.equals("company")) {
			image = enable ? (R.drawable.filter_companyconnection_on)
					: (R.drawable.filter_companyconnection_off);
		} else if (tag.equals("offer")) {
			image = enable ? (R.drawable.filter_offer_on)
					: (R.drawable.filter_offer_off);
		} else if (tag.equals("audio")) {
			image = enable ? (R.drawable.filter_audio_on)
					: (R.drawable.filter_audio_off);
		} else if (tag.equals("friend")) {
			// For "friend", "non-friend", "activity" and "company-product", both branches name the
			// same drawable, so enable has no effect.
			image = enable ? (R.drawable.filtro_tag_facebook_friend)
					: (R.drawable.filtro_tag_facebook_friend);
		} else if (tag.equals("non-friend")) {
			image = enable ? (R.drawable.filtro_tag_non_friend)
					: (R.drawable.filtro_tag_non_friend);
		} else if (tag.equals("activity")) {
			image = enable ? (R.drawable.filtro_activity)
					: (R.drawable.filtro_activity);
		} else if (tag.equals("job-offer")) {
			// "job-offer" always gets the off joboffer icon, whatever enable is.
			image = R.drawable.filter_joboffer_off;
		} else if (tag.equals("company-product")) {
			image = enable ? (R.drawable.filtro_tag_company_product)
					: (R.drawable.filtro_tag_company_product);
		} else {
			// An empty tag also lands here, since no literal equals "" and "" contains no
			// "-feedly".
			image = enable ? (R.drawable.filter_default_on)
					: (R.drawable.filter_default_off);
		}

		return image;
	}

	/**
	 * Single-state tag badges, tested in the same order as getFilterIcon, so "-feedly" keys again
	 * match first, here always getting the off feedly icon. Tags that are not listed, such as
	 * "like" or "favorite", fall through to the default ticket tag.
	 */
	public static int getTicketTag(String tag) {
		int image = 0;
		if (tag.contains("-feedly")) {
			image = R.drawable.feedly_cat_off;
		} else if (tag.equals("link") || tag.equals("company-share")) {
			image = R.drawable.ticket_tag_link;
		} else if (tag.equals("photo")) {
			image = R.drawable.ticket_tag_photo;
		} else if (tag.equals("video")) {
			image = R.drawable.ticket_tag_video;
		} else if (tag.equals("simple") || tag.equals("status")
				|| tag.equals("tweet")) {
			image = R.drawable.ticket_tag_status;
		} else if (tag.equals("retweet")) {
			image = R.drawable.ticket_tag_retweeted;
		} else if (tag.equals("profile")) {
			image = R.drawable.ticket_tag_update_profile;
		} else if (tag.equals("company-job") || tag.equals("job")) {
			image = R.drawable.ticket_tag_joboffer;
		} else if (tag.equals("group")) {
			image = R.drawable.ticket_tag_linkedingroup;
		} else if (tag.equals("recomendation")) {
			image = R.drawable.ticket_tag_recommendation;
		} else if (tag.equals("checkin")) {
			// "checkin" gets the default off filter icon rather than a ticket drawable.
			image = R.drawable.filter_default_off;
		} else if (tag.equals("page")) {
			image = R.drawable.ticket_tag_facebookpage;
		} else if (tag.equals("profile-update")) {
			image = R.drawable.ticket_tag_update_profile;
		} else if (tag.equals("connection")) {
			image = (R.drawable.ticket_tag_connection);
		} else if (tag.equals("company")) {
			image = (R.drawable.ticket_tag_company);
		} else if (tag.equals("offer")) {
			// "offer" shares the joboffer badge with "job" and "company-job".
			image = (R.drawable.ticket_tag_joboffer);
		} else if (tag.equals("audio")) {
			image = (R.drawable.ticket_tag_audio);
		}

		else {
			image = R.drawable.ticket_tag_default;
		}

		return image;
	}

	/**
	 * Keyboard icons use a different tag set: both "joboffer" and "job-offer" give the joboffer
	 * icon, "tweet" shares the status icon, and "male" and "female" appear only here. Unmatched
	 * tags fall back to the ticket default, not to a keyboard drawable.
	 */
	public static int getKeyboardIcon(String tag) {

		int image = 0;
		if (tag.equals("retweet")) {
			image = R.drawable.myweb_keyboard_retweeted;
		} else if (tag.equals("status")) {
			image = R.drawable.myweb_keyboard_status;
		} else if (tag.equals("recommendation")) {
			image = R.drawable.myweb_keyboard_recommendation;
		} else if (tag.equals("photo")) {
			image = R.drawable.myweb_keyboard_photo;
		} else if (tag.equals("video")) {
			image = R.drawable.myweb_keyboard_video;
		} else if (tag.equals("page")) {
			image = R.drawable.myweb_keyboard_page;
		} else if (tag.equals("non-friend")) {
			image = R.drawable.myweb_keyboard_nonfriend;
		} else if (tag.equals("male")) {
			image = R.drawable.myweb_keyboard_male;
		} else if (tag.equals("female")) {
			image = R.drawable.myweb_keyboard_female;
		} else if (tag.equals("link")) {
			image = R.drawable.myweb_keyboard_link;
		} else if (tag.equals("joboffer")) {
			image = R.drawable.myweb_keyboard_joboffer;
		} else if (tag.equals("friend")) {
			image = R.drawable.myweb_keyboard_friend;
		} else if (tag.equals("connection")) {
			image = R.drawable.myweb_keyboard_connection;
		} else if (tag.equals("company")) {
			image = R.drawable.myweb_keyboard_company;
		} else if (tag.equals("audio")) {
			image = R.drawable.myweb_keyboard_audio;
		} else if (tag.equals("activity")) {
			image = R.drawable.myweb_keyboard_activity;
		} else if (tag.equals("job-offer")) {
			image = R.drawable.myweb_keyboard_joboffer;
		} else if (tag.equals("company-product")) {
			image = R.drawable.myweb_keyboard_comapnyproduct;
		} else if (tag.equals("tweet")) {
			image = R.drawable.myweb_keyboard_status;
		} else {
			image = R.drawable.ticket_tag_default;
		}

		return image;
	}

}
