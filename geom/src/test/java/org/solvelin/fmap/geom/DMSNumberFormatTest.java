/*
 * Checks how DMSNumberFormat turns degree, minute and second text into signed decimal degrees. A
 * hemisphere letter gives the sign and is bounded in these cases to 90 for N and S and 180 for E
 * and W. A leading + or - stands in for the letter. The constructor flag decides whether a missing
 * letter is an error. Stray characters make parse() throw DMSNumberParseException.
 */
package org.solvelin.fmap.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DMSNumberFormatTest {

	private static final double EPS = 1e-6;

	private static double parse(String source, boolean requireIndicator) {
		return new DMSNumberFormat(source, requireIndicator).parse();
	}

	private static void assertRejected(String source, boolean requireIndicator) {
		try {
			parse(source, requireIndicator);
			fail("Expected a parse error for '" + source + "'");
		} catch (DMSNumberFormat.DMSNumberParseException expected) {
			// expected
		}
	}

	@Test
	public void readsTheClassCommentExampleInThreeCalls() {
		// The three values come back from three successive parse() calls on one source.
		DMSNumberFormat format = new DMSNumberFormat("40\u00ba20' 30.8\" N 5:30:20 O 38 50'30 E", true);
		// Worked example: 40 + 20/60 + 30.8/3600 = 40.341889. The second value is 5 + 30/60 +
		// 20/3600 = 5.505556, made negative by O. The third is 38 + 50/60 + 30/3600 = 38.841667.
		assertEquals(40.341889, format.parse(), EPS);
		assertEquals(-5.505556, format.parse(), EPS);
		assertEquals(38.841667, format.parse(), EPS);
	}

	@Test
	public void aParserBuiltWithoutSourceReadsTheOneSetLater() {
		DMSNumberFormat format = new DMSNumberFormat(true);
		format.setSource("10 30 0 S");
		assertEquals(-10.5, format.parse(), EPS);
	}

	@Test
	public void hemisphereLettersGiveTheSignWithinTheirLimits() {
		assertEquals(-10.5, parse("10 30 0 S", true), EPS);
		assertEquals(-170.0, parse("170 0 0 W", true), EPS);
		assertEquals(90.0, parse("90 0 0 n", true), EPS);
		// One second past the limit is enough to be rejected, both here for N and below for E.
		assertRejected("90 0 1 N", true);
		assertEquals(120.0, parse("120 0 0 E", true), EPS);
		assertRejected("180 0 1 E", true);
	}

	@Test
	public void explicitSignWinsAndNoLetterIsRead() {
		assertEquals(-40.5, parse("-40 30", true), EPS);
		assertEquals(40.5, parse("+40:30", true), EPS);
	}

	@Test
	public void missingIndicatorFailsOnlyWhenRequired() {
		assertRejected("40 30", true);
		assertEquals(40.5, parse("40 30", false), EPS);
	}

	@Test
	public void unexpectedCharactersAreRejected() {
		// Text before the number fails even when no letter is required.
		assertRejected("N40", false);
		assertRejected("40x", false);
		assertRejected("40 20x", false);
		assertRejected("40 20 30x", false);
	}

	@Test
	public void trailingBlanksAreSkipped() {
		// Blanks after the last field are expected to be skipped, not treated as stray text.
		assertEquals(40.0, parse("40  ", false), EPS);
		assertEquals(40 + 20 / 60.0, parse("40 20  ", false), EPS);
		assertEquals(40 + 20 / 60.0 + 30.5 / 3600, parse("40 20 30.5  ", false), EPS);
	}
}
