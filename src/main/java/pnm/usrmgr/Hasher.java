package pnm.usrmgr;

/**
 * Computes a hash of a block of data.
 */
public interface Hasher
{
    /**
     * @param data the data to hash
     * @return its hash
     * @throws GeneralHashException when the hash cannot be computed
     */
    byte[] getHash(byte[] data) throws GeneralHashException;
}
