package kd.bos.print.core.ctrl.common.digitalstyle;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Parses spreadsheet-style format patterns into formats and keeps them per pattern. A pattern
 * whose first section names date or time parts (y, M, d, h, H, m, s, aaa, AM/PM) is a date-time
 * format; "m" is the minute after an hour or before seconds and the month otherwise. Any other
 * pattern is a number format of up to four sections (see NumberFormat); an empty pattern,
 * "General" or "G/通用格式" shows the value as it is. Quoted text, "\x" and "!x" are literal,
 * "_x" is a space, "*x" repeats x, "[DBNum1]"/"[DBNum2]" give Chinese numerals in dates and other
 * "[...]" parts (colours, locales, conditions) are ignored.
 */
public final class Formats {
	/**
	 * Entries are never removed, so each distinct pattern is kept for the life of the process. The
	 * same Format instance is returned to every caller.
	 */
	private static final Map<String, Format> formats = new ConcurrentHashMap<String, Format>();

	private Formats() {
	}

	public static Format getFormat(String pattern) {
		// Null and "" share one cache entry.
		String key = pattern == null ? "" : pattern;
		Format format = formats.get(key);
		// This check and put are not atomic. Two threads may parse the same pattern at once; the
		// later put wins, and both results are usable.
		if (format == null) {
			format = parse(key);
			formats.put(key, format);
		}
		return format;
	}

	private static Format parse(String pattern) {
		List<String> sections = splitSections(pattern);
		SimpleFormat format;
		// Only the first section decides the kind. A date-time format keeps just that section, and
		// the others are dropped.
		if (isDateTime(sections.get(0))) {
			DateTimeFormat dtf = new DateTimeFormat();
			dtf._nodes = parseSection(sections.get(0), dtf);
			format = dtf;
		} else {
			List<List<Node>> nodes = new ArrayList<List<Node>>();
			for (String section : sections) {
				nodes.add(parseSection(section, null));
			}
			format = new NumberFormat(nodes);
		}
		format.setPattern(pattern);
		return format;
	}

	private static List<String> splitSections(String pattern) {
		List<String> sections = new ArrayList<String>();
		int start = 0;
		// Semicolons inside quotes or brackets, or right after an escape character, do not split.
		// For example, 0;"a;b" gives two sections. An unterminated quote or bracket runs to the
		// end.
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '"' || c == '[') {
				int end = pattern.indexOf(c == '"' ? '"' : ']', i + 1);
				i = end < 0 ? pattern.length() : end;
			} else if (c == '\\' || c == '!' || c == '_' || c == '*') {
				i++;
			} else if (c == ';') {
				sections.add(pattern.substring(start, i));
				start = i + 1;
			}
		}
		// The list always has at least one entry: "" gives [""], and "0;" gives ["0", ""].
		sections.add(pattern.substring(Math.min(start, pattern.length())));
		return sections;
	}

	/** The pattern characters of a section, without literals and bracket parts. */
	private static String symbols(String section) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < section.length(); i++) {
			char c = section.charAt(i);
			if (c == '"' || c == '[') {
				int end = section.indexOf(c == '"' ? '"' : ']', i + 1);
				i = end < 0 ? section.length() : end;
			} else if (c == '\\' || c == '!' || c == '_' || c == '*') {
				i++;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static boolean isGeneral(String section) {
		String s = symbols(section).trim();
		// && binds before ||. Only a blank section counts as empty, so a literal-only section such
		// as "abc" in quotes is not General.
		return s.length() == 0 && section.trim().length() == 0 || "General".equalsIgnoreCase(s) || s.contains(Symbols.getGeneral());
	}

	private static boolean isDateTime(String section) {
		if (isGeneral(section)) {
			return false;
		}
		String s = symbols(section);
		// Any unquoted letter from this set makes the pattern a date. For example, 0 d is a
		// date-time format, while 0 "d" in quotes is a number format.
		return s.matches("(?s).*[yYMmdDhHsS].*") || s.toUpperCase().contains(Symbols.getAmpm()) || s.contains("aaa");
	}

	/** Nodes of one section; date parts only when a date-time format is given. */
	private static List<Node> parseSection(String s, DateTimeFormat dtf) {
		List<Node> nodes = new ArrayList<Node>();
		// Date sections never reach this branch, since isDateTime already rejects General.
		if (dtf == null && isGeneral(s)) {
			nodes.add(new Node(Node.GENERAL, ""));
			return nodes;
		}
		StringBuilder lit = new StringBuilder();
		StringBuilder num = new StringBuilder();
		int numPos = -1;
		int len = s.length();
		for (int i = 0; i < len; i++) {
			char c = s.charAt(i);
			if (c == '"') {
				int end = s.indexOf('"', i + 1);
				end = end < 0 ? len : end;
				lit.append(s, i + 1, end);
				i = end;
			} else if ((c == '\\' || c == '!') && i + 1 < len) {
				lit.append(s.charAt(++i));
			} else if (c == '_' && i + 1 < len) {
				lit.append(' ');
				i++;
			} else if (c == '*' && i + 1 < len) {
				flush(lit, nodes);
				nodes.add(new Node(Node.REPEAT, String.valueOf(s.charAt(++i))));
			} else if (c == '[') {
				int end = s.indexOf(']', i);
				end = end < 0 ? len - 1 : end;
				String b = s.substring(i + 1, end).toUpperCase();
				if (dtf != null && b.startsWith("DBNUM") && b.length() > 5) {
					// Only the first character after DBNUM is read; "[DBNum2]" gives 2. Other
					// bracket parts are skipped.
					dtf.setLanguageCondition(new LanguageCondition(b.charAt(5) - '0'));
				}
				i = end;
			} else if (dtf != null) {
				i = dateNode(s, i, lit, nodes, dtf);
			} else if ("0#?,.%".indexOf(c) >= 0) {
				// All number characters of the section form one pattern, placed where the first
				// appeared. Literals in between move after it: 0"-"00 gives the number "000" and
				// then "-".
				if (numPos < 0) {
					flush(lit, nodes);
					numPos = nodes.size();
				}
				// DecimalFormat has no '?' placeholder, so '?' is read as '#'.
				num.append(c == '?' ? '#' : c);
			} else if (c == '@') {
				flush(lit, nodes);
				nodes.add(new Node(Node.VALUE_TEXT, "@"));
			} else {
				lit.append(c);
			}
		}
		flush(lit, nodes);
		if (numPos >= 0) {
			Node node;
			try {
				// Used only to validate the pattern. An invalid one, such as "0.0.0", makes the
				// section General.
				new DecimalFormat(num.toString());
				node = new Node(Node.NUMBER, num.toString());
			} catch (IllegalArgumentException e) {
				node = new Node(Node.GENERAL, "");
			}
			nodes.add(numPos, node);
		}
		return nodes;
	}

	/** Reads the date or time part starting at i; returns the index of its last character. */
	private static int dateNode(String s, int i, StringBuilder lit, List<Node> nodes, DateTimeFormat dtf) {
		char c = s.charAt(i);
		// The method returns the index of the marker's last character: i+4 for the five-character
		// AM/PM marker, i+2 for A/P.
		if (s.regionMatches(true, i, Symbols.getAmpm(), 0, 5) || s.regionMatches(true, i, "A/P", 0, 3)) {
			flush(lit, nodes);
			nodes.add(new Node(Node.AM_PM, ""));
			dtf.setAM_PM(true);
			return i + (s.regionMatches(true, i, Symbols.getAmpm(), 0, 5) ? 4 : 2);
		}
		int run = 1;
		while (i + run < s.length() && s.charAt(i + run) == c) {
			run++;
		}
		int type;
		switch (c) {
		case 'y':
		case 'Y':
			// "y" and "yy" give the two-digit year (5), and three or more give the full year (4).
			type = run <= 2 ? 5 : 4;
			break;
		case 'M':
			// M gives 6 and MM gives 7 (padded). MMM gives 8 (three letters), MMMM gives 9 (full
			// name), and five or more give 10 (first letter).
			type = 5 + Math.min(run, 5);
			break;
		case 'm':
			type = isMinute(s, i, run, nodes) ? (run == 1 ? 17 : 18) : 5 + Math.min(run, 5);
			break;
		case 'd':
		case 'D':
			// d gives 11 and dd gives 12. ddd gives 13, and dddd or more give 14, the weekday
			// texts.
			type = 10 + Math.min(run, 4);
			break;
		case 'a':
			// "a" and "aa" stay literal. aaa gives 13 and aaaa or more gives 14.
			type = run >= 3 ? (run == 3 ? 13 : 14) : -1;
			break;
		case 'h':
			type = run == 1 ? 15 : 16;
			break;
		case 'H':
			type = run == 1 ? 30 : 31;
			break;
		case 's':
		case 'S':
			type = run == 1 ? 19 : 20;
			break;
		default:
			type = -1;
		}
		if (type < 0) {
			lit.append(s, i, i + run);
		} else {
			flush(lit, nodes);
			// The shared Hour_one and Hour_two instances let DateTimeFormat.getHour test identity
			// to choose the 12-hour clock.
			nodes.add(type == 15 ? Node.Hour_one : type == 16 ? Node.Hour_two : new Node(type, s.substring(i, i + run)));
		}
		// This returns the index of the part's last character; the caller's loop step moves past
		// it.
		return i + run - 1;
	}

	private static boolean isMinute(String s, int i, int run, List<Node> nodes) {
		// An 'm' right after an hour node, skipping literal text, is a minute. So is one followed
		// by seconds before any other date letter. For example, "h:mm" and "mm:ss" are minutes,
		// and "yyyy-mm" is a month.
		for (int k = nodes.size() - 1; k >= 0; k--) {
			int type = nodes.get(k).getType();
			if (type != Node.TEXT) {
				if (type == 15 || type == 16 || type == 30 || type == 31) {
					return true;
				}
				break;
			}
		}
		for (int k = i + run; k < s.length(); k++) {
			char c = s.charAt(k);
			if ("yYMmdDhHaA".indexOf(c) >= 0) {
				return false;
			}
			if (c == 's' || c == 'S') {
				return true;
			}
		}
		return false;
	}

	private static void flush(StringBuilder lit, List<Node> nodes) {
		if (lit.length() > 0) {
			nodes.add(new Node(Node.TEXT, lit.toString()));
			lit.setLength(0);
		}
	}
}
