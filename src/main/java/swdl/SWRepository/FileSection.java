package swdl.SWRepository;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * One file listed in a fileset configuration file: its name, its size in bytes, its path
 * relative to the fileset root and its class. A file of class CRC32_TRAILER carries its own
 * checksum: its last 4 bytes are the CRC-32 of the bytes before them, big-endian.
 */
public class FileSection {

	/** Class of a file whose last 4 bytes are the CRC-32 of the bytes before them. */
	static final int CRC32_TRAILER = 1;

	private final String name;
	private final Long size;
	private final String targetPath;
	private final Integer classType;

	public FileSection(String name, Long size, String targetPath, Integer classType) {
		this.name = name;
		this.size = size;
		this.targetPath = targetPath;
		this.classType = classType;
	}

	/**
	 * Checks the file under the fileset root: it must exist and have the listed size (when one
	 * is listed), and a file of class CRC32_TRAILER must match its own CRC-32.
	 *
	 * @param strRootDir the fileset root, ending with a separator
	 */
	public boolean verifyChecksum(String strRootDir) throws IOException {
		File file = new File(strRootDir + targetPath.replace('\\', '/'));
		if (!file.isFile() || (size != null && file.length() != size.longValue())) {
			return false;
		}
		if (classType == null || classType.intValue() != CRC32_TRAILER) {
			return true;
		}
		long length = file.length() - 4;
		if (length < 0) {
			return false;
		}
		CRC32 crc = new CRC32();
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			byte[] buffer = new byte[8192];
			for (long left = length; left > 0; ) {
				int read = (int) Math.min(buffer.length, left);
				in.readFully(buffer, 0, read);
				crc.update(buffer, 0, read);
				left -= read;
			}
			return crc.getValue() == (in.readInt() & 0xFFFFFFFFL);
		}
	}

	public String getTargetPath() {
		return targetPath;
	}
}
