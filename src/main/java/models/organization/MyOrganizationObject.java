/*
 * Holds one Source per network plus a general fallback, and getTagsBySource picks one of them by
 * tab name. It is Serializable, so the whole set can be stored or passed as one object.
 * getBiggestGroupSize reads the pipeline source's entity tags and reports a size taken from the
 * first one.
 */
package models.organization;

import android.util.Log;

import java.io.Serializable;
import java.util.Iterator;

public class MyOrganizationObject implements Serializable {
	/**
	 * Compared with TagType.getType() to tell a tag that carries group tags from a plain one.
	 */
	public enum Type {
		SIMPLE, GROUP
	};

	private static final long serialVersionUID = -3756835608425596631L;

	Source general;
	Source facebook;
	Source linkedin;
	Source twitter;
	Source feedly;
	Source pipeline;
	Source readlist;

	public Source getGeneral() {
		return general;
	}

	public void setGeneral(Source general) {
		this.general = general;
	}

	public Source getReadlist() {
		return readlist;
	}

	public void setReadlist(Source readlist) {
		this.readlist = readlist;
	}

	public Source getFacebook() {
		return facebook;
	}

	public void setFacebook(Source facebook) {
		this.facebook = facebook;
	}

	public Source getLinkedin() {
		return linkedin;
	}

	public void setLinkedin(Source linkedin) {
		this.linkedin = linkedin;
	}

	public Source getFeedly() {
		return feedly;
	}

	public void setFeedly(Source feedly) {
		this.feedly = feedly;
	}

	public Source getTwitter() {
		return twitter;
	}

	public void setTwitter(Source twitter) {
		this.twitter = twitter;
	}

	public Source getPipeline() {
		return pipeline;
	}

	public void setPipeline(Source pipeline) {
		this.pipeline = pipeline;
	}

	/**
	 * Matching is exact and case-sensitive on the tab names, as in Organization; any other name
	 * gets the general source. A null source throws before any lookup.
	 */
	public Source getTagsBySource(String source) {
		Log.d("FRED", "Tags by source: " + source);
		return source.equals("Facebook") ? getFacebook()
				: source.equals("Twitter") ? getTwitter()
						: source.equals("RSS") ? getFeedly() : source
								.equals("BOOKMARK") ? getPipeline() : source
								.equals("LinkedIn") ? getLinkedin() : source
								.equals("readlist") ? getReadlist() : getGeneral();
	}

	/**
	 * Needs pipeline, its entity and that entity's tag list to be non-null, or it throws. An empty
	 * list yields 20. A first tag named "page" of type GROUP yields its group tag count, so three
	 * group tags give 3. Any other first tag yields 0.
	 */
	public int getBiggestGroupSize() {
		Iterator<TagType> iterator = getPipeline().getEntity().getTags().iterator();
		// Only the first entity tag is inspected
		if (iterator.hasNext()) {
			TagType tt = iterator.next();
			if (tt.getName().equals("page") && tt.getType() == Type.GROUP) {
				return tt.getGroupTags().size();
			} else {
				return 0;
			}
		}
		return 20;
	}
}
