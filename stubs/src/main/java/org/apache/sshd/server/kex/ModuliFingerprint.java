// Stand-in for the patched SSH server's moduli fingerprint: a salted SHA-256 of the moduli file,
// stored as hex text in a file of its own, so a changed moduli file is noticed.
package org.apache.sshd.server.kex;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HexFormat;

public class ModuliFingerprint {

    private byte[] salt = new byte[0];

    public void setSalt(byte[] salt) {
        this.salt = salt.clone();
    }

    /** Writes the fingerprint of the moduli file to fingerprintPath. */
    public void createModuliFingerprint(URL moduli, String fingerprintPath) throws IOException, GeneralSecurityException {
        Files.write(Paths.get(fingerprintPath), fingerprint(moduli).getBytes(StandardCharsets.US_ASCII));
    }

    /** @throws GeneralSecurityException if the stored fingerprint is not the moduli file's */
    public void checkModuliFingerprint(URL moduli, URL fingerprint) throws IOException, GeneralSecurityException {
        byte[] stored;
        try (InputStream in = fingerprint.openStream()) {
            stored = new String(in.readAllBytes(), StandardCharsets.US_ASCII).trim().getBytes(StandardCharsets.US_ASCII);
        }
        if (!MessageDigest.isEqual(stored, fingerprint(moduli).getBytes(StandardCharsets.US_ASCII))) {
            throw new GeneralSecurityException("Moduli fingerprint mismatch: " + moduli);
        }
    }

    private String fingerprint(URL moduli) throws IOException, GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(salt);
        try (InputStream in = moduli.openStream()) {
            digest.update(in.readAllBytes());
        }
        return HexFormat.of().formatHex(digest.digest());
    }
}
