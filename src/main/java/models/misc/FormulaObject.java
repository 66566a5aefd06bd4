package models.misc;

/**
 * The user's formulas grouped per network; a formula's name and description head the feed it
 * opens.
 */
public class FormulaObject {

	public static class Network {

		public static class Formulas {
			String name;
			String description;

			public String getName() {
				return name;
			}

			public String getDescription() {
				return description;
			}
		}
	}
}
