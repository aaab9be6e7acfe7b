package swdl.Parser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads the entries of a file in the syntax shared by the software depot configuration file and
 * the fileset configuration files:
 * <pre>
 * # a comment line
 * key = "value"
 * {
 * key = "value"
 * }
 * </pre>
 * Blank lines and lines starting with '#' are skipped. "{" and "}" stand alone on their lines and
 * open and close a block. A value ends at the first double quote that is the last non-blank
 * character of its line, so a value may span lines (the info text) and hold quotes inside.
 * The file is read with the platform charset, the one the depot configuration file is written
 * with.
 */
class ConfigFileReader {

	static final String BLOCK_START = "{";
	static final String BLOCK_END = "}";

	private final String path;
	private final String text;
	private int pos = 0;
	private String value = null;

	ConfigFileReader(String path) throws IOException {
		this.path = path;
		this.text = new String(Files.readAllBytes(Paths.get(path)));
	}

	/**
	 * Returns the next entry: BLOCK_START, BLOCK_END, or the key of a key = "value" line, whose
	 * value then is {@link #value()}. Returns null at the end of the file.
	 */
	String next() throws ParserException {
		skipBlankLinesAndComments();
		if (pos >= text.length()) {
			return null;
		}
		char c = text.charAt(pos);
		if (c == '{' || c == '}') {
			pos++;
			if (skipBlanks(pos) != lineEnd(pos)) {
				throw error("'" + c + "' must stand alone on its line");
			}
			return String.valueOf(c);
		}
		int equals = text.indexOf('=', pos);
		if (equals < 0 || equals > lineEnd(pos)) {
			throw error("expected key = \"value\"");
		}
		String key = text.substring(pos, equals).trim();
		if (key.isEmpty() || key.matches(".*\\s.*")) {
			throw error("invalid key \"" + key + "\"");
		}
		pos = skipBlanks(equals + 1);
		if (pos >= text.length() || text.charAt(pos) != '"') {
			throw error("the value of " + key + " must be in double quotes");
		}
		int start = pos + 1;
		for (int quote = text.indexOf('"', start); quote >= 0; quote = text.indexOf('"', quote + 1)) {
			int after = skipBlanks(quote + 1);
			if (after == lineEnd(after)) {
				value = text.substring(start, quote);
				pos = after;
				return key;
			}
		}
		throw error("the value of " + key + " has no closing double quote");
	}

	/** The value of the last key returned by {@link #next()}. */
	String value() {
		return value;
	}

	/** Byte offset in the file of the line that follows the last entry read. */
	long offsetOfNextLine() {
		int end = lineEnd(pos);
		if (end < text.length()) {
			end += text.startsWith("\r\n", end) ? 2 : 1;
		}
		return text.substring(0, end).getBytes().length;
	}

	/** A ParserException naming the file and the line being read. */
	ParserException error(String what) {
		int line = 1;
		for (int i = 0; i < pos && i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				line++;
			}
		}
		return new ParserException("Syntax error in " + path + ", line " + line + ": " + what);
	}

	private void skipBlankLinesAndComments() {
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (c == '#') {
				pos = lineEnd(pos);
			} else if (Character.isWhitespace(c)) {
				pos++;
			} else {
				return;
			}
		}
	}

	/** Index of the first character from i on that is not a space or a tab. */
	private int skipBlanks(int i) {
		while (i < text.length() && (text.charAt(i) == ' ' || text.charAt(i) == '\t')) {
			i++;
		}
		return i;
	}

	/** Index of the line break (\r or \n) that ends the line holding i, or the text length. */
	private int lineEnd(int i) {
		while (i < text.length() && text.charAt(i) != '\n' && text.charAt(i) != '\r') {
			i++;
		}
		return i;
	}
}
