package models.timelinenew;

import java.io.Serializable;

/**
 * A ticket's media: its pictures and, for video/audio, the embeddable link.
 */
public class Media implements Serializable {

	Pictures pictures;
	String embeddable;

	public Pictures getPictures() {
		return pictures;
	}

	public String getEmbeddable() {
		return embeddable;
	}
}
