package models.timeline;

import java.util.List;

/**
 * Link metadata the expand service finds for a tweet:
 * {"response":{"numFound":n,"docs":[{"hasInfo","type","title","description","image","video_player"}]}}.
 * A single Docs is also parsed on its own from the metadata endpoint.
 */
public class TwitterMetaDataSolr {

	Response response;

	public Response getResponse() {
		return response;
	}

	public static class Response {
		int numFound;
		List<Docs> docs;

		public int getNumFound() {
			return numFound;
		}

		public List<Docs> getDocs() {
			return docs;
		}

		/**
		 * type is photo, gallery, pictures, player, video or link.
		 */
		public static class Docs {
			boolean hasInfo;
			String type;
			String title;
			String description;
			String image;
			String video_player;

			public boolean getHasInfo() {
				return hasInfo;
			}

			public String getType() {
				return type;
			}

			public String getTitle() {
				return title;
			}

			public String getDescription() {
				return description;
			}

			public String getImage() {
				return image;
			}

			public String getVideo_player() {
				return video_player;
			}
		}
	}
}
