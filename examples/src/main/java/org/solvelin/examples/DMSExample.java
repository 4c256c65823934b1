package org.solvelin.examples;

import org.solvelin.fmap.geom.DMSNumberFormat;

/**
 * Prints the decimal degrees of each string given, or of the DMSNumberFormat class comment's
 * example when given none.
 */
public class DMSExample {

	public static void main(String[] args) {
		if (args.length == 0) {
			args = new String[] { "40\u00ba20' 30.8\" N 5:30:20 O 38 50'30 E" };
		}
		for (String source : args) {
			DMSNumberFormat format = new DMSNumberFormat(source, false);
			// Each parse() reads one coordinate up to its hemisphere letter, so the default string
			// prints three values.
			while (!format.isEOF()) {
				System.out.println("\"" + source + "\" -> " + format.parse());
			}
		}
	}
}
