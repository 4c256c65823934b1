package org.solvelin.fmap.geom;

import java.text.DecimalFormatSymbols;

import org.apache.commons.lang3.StringUtils;

public class DMSNumberFormat {

	/**
	 * This exception is unchecked, so callers of parse() need no throws clause.
	 */
	public static class DMSNumberParseException extends IllegalArgumentException {

		public DMSNumberParseException() {
		}

		private DMSNumberParseException(String message) {
			super(message);
		}

	}

	private String source;
	private int position;
	private int maxposition;
	private int column;
	private final boolean requireLatLongIndicator;

	protected static final char EOF = '\0';

	private int degrees;

	private int minutes;

	private double seconds;
	private Integer sign = null;

	/**
	 * Construye un parser para el formato geográfico extendido seminumérico de
	 * coordenadas geográficas grados-minutos-segundos sexagesimales. Por
	 * ejemplo: <code>40º20' 30.8" N 5:30:20 O 38 50'30 E</code>.
	 * 
	 * @param requireLatLongIndicator
	 *            si es <code>true</code> el caracter N/S/E/O final es
	 *            obligatorio cuando no se indica signo. Para permitir otros
	 *            formatos más simples (sin indicar hemisferio el valor se toma
	 *            como positivo) pasarle <code>false</code>
	 */
	public DMSNumberFormat(boolean requireLatLongIndicator) {
		this.source = null;
		this.position = 0;
		this.maxposition = 0;
		this.requireLatLongIndicator = requireLatLongIndicator;
	}

	/**
	 * Construye un parser para el formato geográfico extendido seminumérico de
	 * coordenadas geográficas grados-minutos-segundos sexagesimales. Por
	 * ejemplo: <code>40º20' 30.8" N 5:30:20 O 38 50'30 E</code>.
	 * 
	 * @param source
	 *            El string a parsear
	 */
	public DMSNumberFormat(String source, boolean requireLatLongIndicator) {
		this.source = source;
		this.position = 0;
		this.maxposition = 0;
		this.requireLatLongIndicator = requireLatLongIndicator;
	}

	/**
	 * Sets the string to parse, for a parser built without one, and reads it from its start.
	 */
	public void setSource(String source) {
		this.source = source;
		this.position = 0;
		this.maxposition = 0;
		this.column = 0;
	}

	public boolean isEOF() {
		return this.position >= this.source.length();
	}

	protected void skipblanks() {
		if (isEOF()) {
			return;
		}
		char ch = getch();
		while (ch != EOF && Character.isWhitespace(ch)) {
			ch = getch();
		}
		if (ch != EOF) {
			ungetch();
		}
	}

	/**
	 * Return the next character of the string being parsed, or EOF at the end
	 * of the string.
	 */
	protected char getch() {
		if (this.position >= this.source.length()) {
			return EOF;
		}
		this.column++;
		char ch = this.source.charAt(this.position++);
		if (this.position > this.maxposition) {
			this.maxposition = this.position;
		}
		return ch;
	}

	/**
	 * Put back the most recently read character. At the end of the string,
	 * this method just decrements the index.
	 */
	protected void ungetch() {
		// Both indices are clamped at 0.
		this.position--;
		if (this.position < 0) {
			this.position = 0;
		}
		this.column--;
		if (this.column < 0) {
			this.column = 0;
		}
	}

	public int getPosition() {
		return this.position;
	}

	/**
	 * Degrees, minutes, seconds and sign are reset on each call, and reading starts from the
	 * current position.
	 */
	public double parse() {
		int secondsInt = 0;
		double secondsFraction = 0;
		this.degrees = 0;
		this.minutes = 0;
		this.seconds = 0;
		this.sign = null;
		StringBuilder buffer = new StringBuilder();

		skipblanks();
		char ch = getch();
		// Blank input, or a lone sign (checked below), returns 0 without reading a hemisphere.
		if (ch == EOF) {
			return 0D;
		} else if (ch == '+') {
			this.sign = 1;
			ch = getch();
		} else if (ch == '-') {
			this.sign = -1;
			ch = getch();
		}
		if (ch == EOF) {
			return 0D;
		}
		// Read the degrees
		buffer.setLength(0);
		if (!Character.isDigit(ch)) {
			throw new DMSNumberParseException(String.format(
					"Expected a number at position %d.", this.getPosition()));
		}
		while (ch != EOF && Character.isDigit(ch)) {
			buffer.append(ch);
			ch = getch();
		}
		// Degrees end at a blank, a degree sign, a masculine ordinal or a colon, so "40º", "40°"
		// and "40:" all parse.
		if ((ch != EOF) && !StringUtils.contains(" \u00b0\u00ba:", ch)) {
			throw new DMSNumberParseException(String.format(
					"Expected '%s' and found '%s'.", " ", String.valueOf(ch)));
		}
		this.degrees = Integer.parseInt(buffer.toString());

		// Read the minutes
		skipblanks();
		ch = getch();
		// Minutes and seconds are optional, so "40" alone yields 40 degrees.
		if (ch != EOF) {
			buffer.setLength(0);
			if (!Character.isDigit(ch)) {
				throw new DMSNumberParseException(String.format(
						"Expected a number at position %d.", this.getPosition()));
			}
			while (ch != EOF && Character.isDigit(ch)) {
				buffer.append(ch);
				ch = getch();
			}
			// Minutes end at a blank, a prime, an apostrophe or a colon.
			if ((ch != EOF) && !StringUtils.contains(" \u2032':", ch)) {
				throw new DMSNumberParseException(String.format(
						"Expected '%s' and found '%s'.", " ", String.valueOf(ch)));
			}
			this.minutes = Integer.parseInt(buffer.toString());
			skipblanks();
			ch = getch();

			// Read the seconds, in 1 to 3 parts: integer seconds, optional
			// decimal point, optional decimal fraction
			if (ch != EOF) {
				buffer.setLength(0);
				if (!Character.isDigit(ch)) {
					throw new DMSNumberParseException(String.format(
							"Expected a number at position %d.", this.getPosition()));
				}
				while (ch != EOF && Character.isDigit(ch)) {
					buffer.append(ch);
					ch = getch();
				}
				secondsInt = Integer.parseInt(buffer.toString());

				if (ch != EOF) {
					// The next char must be either a decimal point or a seconds
					// terminator
					if (ch == '.'
							|| ch == DecimalFormatSymbols.getInstance()
									.getDecimalSeparator()) {
						// If a decimal point is found, then get the decimal
						// fractional part of the seconds
						skipblanks();
						ch = getch();
						buffer.setLength(0);
						if (!Character.isDigit(ch)) {
							throw new DMSNumberParseException(String.format(
									"Expected a number at position %d.",
									this.getPosition()));
						}
						while (ch != EOF && Character.isDigit(ch)) {
							buffer.append(ch);
							ch = getch();
						}

						String fractionDigits = buffer.toString();
						// Dividing by the digit count keeps leading zeros: "05" gives 5/100 = 0.05
						// and "8" gives 0.8. A digit run longer than an int can hold makes
						// parseInt throw NumberFormatException instead.
						secondsFraction = Integer.parseInt(fractionDigits)
								/ Math.pow(10, fractionDigits.length());
					}
					// If the next character isn't a fraction, then it must be
					// the seconds terminator
					if ((ch != EOF)
							&& !StringUtils.contains(" \u2033\"", ch)) {
						throw new DMSNumberParseException(String.format(
								"Expected any of '%s' and found '%s'.", " \"",
								String.valueOf(ch)));
					}
				}
				this.seconds = secondsInt + secondsFraction;
			}
		}
		// For example, 40º20'30.8" gives 40 + 20/60 + 30.8/3600 ≈ 40.341889.
		double decimalDegrees = this.degrees + this.minutes / 60.0 + this.seconds
				/ 3600.0;
		// An explicit '+' or '-' takes precedence, and no hemisphere letter is read.
		if (sign == null) {
			// Process potential hemisphere identifier.
			// If found, use it to determine the returned sign.
			skipblanks();
			ch = getch();

			// Latitude letters limit the magnitude to 90 and longitude letters limit it to 180.
			// 'O' and 'o' mean west.
			switch (ch) {
			case 'N':
			case 'n':
				if (decimalDegrees > 90) {
					throw new DMSNumberParseException(String.format(
							"Incorrect value for latitude (%f)", decimalDegrees));
				}
				sign = 1;
				break;
			case 'S':
			case 's':
				if (decimalDegrees > 90) {
					throw new DMSNumberParseException(String.format(
							"Incorrect value for latitude (%f)", decimalDegrees));
				}
				sign = -1;
				break;
			case 'E':
			case 'e':
				if (decimalDegrees > 180) {
					throw new DMSNumberParseException(String.format(
							"Incorrect value for longitude (%f)", decimalDegrees));
				}
				sign = 1;
				break;
			case 'W':
			case 'w':
			case 'o':
			case 'O':
				if (decimalDegrees > 180) {
					throw new DMSNumberParseException(String.format(
							"Incorrect value for longitude (%f)", decimalDegrees));
				}
				sign = -1;
				break;
			// With no letter the value is positive, unless requireLatLongIndicator demands one.
			default:
				if (this.requireLatLongIndicator) {
					throw new DMSNumberParseException(String.format(
							"Expected '%s' and found '%s'.", "N/S/E/W",
							String.valueOf(ch)));
				}
				sign = 1;
			}
		}
		decimalDegrees *= sign;
		return decimalDegrees;
	}

	public int getDegrees() {
		return degrees;
	}

	public int getMinutes() {
		return minutes;
	}

	public double getSeconds() {
		return seconds;
	}

	public int getSign() {
		return sign;
	}
}
