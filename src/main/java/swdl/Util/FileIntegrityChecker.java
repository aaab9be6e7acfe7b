package swdl.Util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;

/**
 * Checks the checksum of a fileset configuration file: the CRC-32 of its bytes from the start
 * of the checked section to the end of the file.
 */
public class FileIntegrityChecker {

	/**
	 * @param strFilePath   the configuration file
	 * @param expected      the CRC-32 the file declares
	 * @param sectionStart  byte offset where the checked section starts
	 * @return true if the CRC-32 of the section equals expected
	 * @throws IOException if the file cannot be read
	 */
	public boolean verifyChecksum(String strFilePath, Long expected, Long sectionStart) throws IOException {
		CRC32 crc = new CRC32();
		try (RandomAccessFile file = new RandomAccessFile(strFilePath, "r")) {
			if (sectionStart.longValue() > file.length()) {
				return false;
			}
			file.seek(sectionStart.longValue());
			byte[] buffer = new byte[8192];
			for (int read = file.read(buffer); read > 0; read = file.read(buffer)) {
				crc.update(buffer, 0, read);
			}
		}
		return expected.longValue() == crc.getValue();
	}
}
