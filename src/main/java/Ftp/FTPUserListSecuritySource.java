package Ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import swdl.Util.ApplParams;

/**
 * The users file (users.dat): a properties file with one line per login, "login=home". A
 * relative home is taken from the folder holding the users file. The SLK login's password is
 * ApplParams.getSLKPassword(), every other login's is ApplParams.getSWDLPassword().
 */
public class FTPUserListSecuritySource
{
	private final Properties users = new Properties();
	private final File baseDir;

	/**
	 * @throws IOException if the users file cannot be read
	 */
	public FTPUserListSecuritySource(String usersFile) throws IOException
	{
		File file = new File(usersFile).getAbsoluteFile();
		try(InputStream in = new FileInputStream(file)) {
			users.load(in);
		}
		baseDir = file.getParentFile();
	}

	/**
	 * @return the login, or null if the users file does not name it
	 */
	public FTPUser userWithUsername(String userName)
	{
		String home = users.getProperty(userName);
		if(home == null)
			return null;

		File dir = new File(home.trim());
		if(!dir.isAbsolute())
			dir = new File(baseDir, home.trim());

		ApplParams params = ApplParams.instance();
		String password = userName.equals(params.getSLKLogin()) ? params.getSLKPassword() : params.getSWDLPassword();
		return new FTPUser(password, dir.toPath().normalize().toString());
	}
}
