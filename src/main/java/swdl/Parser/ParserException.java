package swdl.Parser;

/**
 * Thrown when a software depot configuration file or a fileset configuration file does not
 * follow the syntax the parsers of this package read. The message names the file and the line.
 */
public class ParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParserException(String message) {
		super(message);
	}
}
