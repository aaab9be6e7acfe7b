package swdl.SWRepository;

import java.io.File;

import swdl.Util.SWDLLog;

/**
 * The software depots of the application: the local depot, read once from the depot
 * configuration file and then shared by every caller (the file manager changes it, the transfer
 * panels read it), and remote depots, read from a fileset or depot configuration file the user
 * picks for an import.
 */
public class SWRepos {

	/** Name of the local depot. */
	static final String LOCAL = "Local.SWDL";

	private static SWRepos instance = null;

	private SWDepot localDepot = null;

	private SWRepos() {
	}

	public static synchronized SWRepos instance() {
		if (instance == null) {
			instance = new SWRepos();
		}
		return instance;
	}

	/**
	 * Returns the local depot, reading it on the first call and making sure the empty SLK fileset
	 * exists. A depot whose configuration file has errors is returned too (isValid() is false and
	 * getParserError() tells why), so it can be shown and read again with readDepot().
	 *
	 * @return the local depot, or null if it cannot be created (the FTP users file cannot be
	 *         read, or no depot path can be found); the reason is logged
	 */
	public synchronized SWDepot getLocalDepot() {
		if (localDepot == null) {
			try {
				localDepot = new SWDepot(LOCAL);
			} catch (Exception e) {
				SWDLLog.logError("SWRepos: cannot create the local Software Depot. " + e.getMessage());
				return null;
			}
			try {
				new SWComponent(localDepot).createEmptySLKFileset();
			} catch (Exception e) {
				SWDLLog.logError("SWRepos: " + e.getMessage());
			}
		}
		return localDepot;
	}

	/**
	 * Reads a depot from a depot configuration file or a fileset configuration file (SWDL or SLK)
	 * to import from.
	 *
	 * @param strConfigFilePath path of the configuration file
	 * @throws Exception if the file is missing, has an unexpected name or place, or cannot be parsed
	 */
	public SWDepot getRemoteSWDepot(String strConfigFilePath) throws Exception {
		return new SWDepot(SWDepot.REMOTE, strConfigFilePath == null ? null : new File(strConfigFilePath));
	}
}
