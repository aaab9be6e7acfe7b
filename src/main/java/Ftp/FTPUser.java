package Ftp;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * One login of the users file: the password it must give and its home directory.
 */
public class FTPUser
{
	private final String password;
	private final String homeDirectory;

	public FTPUser(String password, String homeDirectory)
	{
		this.password = password;
		this.homeDirectory = homeDirectory;
	}

	/**
	 * @return the absolute path of the login's home directory, without a trailing separator
	 */
	public String getHomeDirectory()
	{
		return homeDirectory;
	}

	/**
	 * A login without a configured password never matches.
	 */
	public boolean checkPassword(String candidate)
	{
		if(password == null || candidate == null)
			return false;
		return MessageDigest.isEqual(password.getBytes(StandardCharsets.UTF_8), candidate.getBytes(StandardCharsets.UTF_8));
	}
}
