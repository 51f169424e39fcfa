/*
 * Converts a time string of one to four fields into a total number of seconds. The rightmost field
 * is always seconds, and earlier fields are minutes, hours and days in turn.
 */
package org.dorrarel.cipher;

import org.app.search.core.ParsingException;

public class DurationParser {
	
	public static int parseTime(String time) throws ParsingException, NumberFormatException {
		String[] strArray = time.split(StringCipher.decrypt(""));
		String day = StringCipher.decrypt("");
		String hour = StringCipher.decrypt("");
		String mins = StringCipher.decrypt("");
		String sec;
		switch (strArray.length) {
		case 1:
			sec = strArray[0];
			break;
		case 2:
			mins = strArray[0];
			sec = strArray[1];
			break;
		case 3:
			hour = strArray[0];
			mins = strArray[1];
			sec = strArray[2];
			break;
		case 4:
			day = strArray[0];
			hour = strArray[1];
			mins = strArray[2];
			sec = strArray[3];
			break;

		default:
			// Any field count other than one to four throws ParsingException, with the raw input
			// appended to the message.
			throw new ParsingException(StringCipher.decrypt("") + time);
		}
		// Fields that were not supplied keep the defaults set above. For fields 1, 2, 3, 4 the
		// total is ((1*24+2)*60+3)*60+4 = 93784. A non-numeric field throws NumberFormatException,
		// and no check is made for int overflow.
		int d = Integer.parseInt(day);
		d = d * 24;
		int h = Integer.parseInt(hour);
		h = h + d;
		h = h * 60;
		int m = Integer.parseInt(mins);
		m = m + h;
		m = m * 60;
		int s = Integer.parseInt(sec);
		m = m + s;
		return m;
	}
}
