/*
 * Computes SHA-1 digests with the JDK MessageDigest, and turns a null input or a missing SHA-1
 * provider into a GeneralHashException.
 */
package pnm.usrmgr;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 hasher (20-byte result), used for the SFTP server's key fingerprint.
 */
public class SHA1HasherImpl implements Hasher
{
    @Override
    public byte[] getHash(byte[] data) throws GeneralHashException
    {
        if (data == null)
        {
            throw new GeneralHashException("No data to hash");
        }
        try
        {
            // Each call gets a new MessageDigest, so concurrent callers share no digest state.
            return MessageDigest.getInstance("SHA-1").digest(data);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new GeneralHashException("SHA-1 is not available", e);
        }
    }
}
