// Stand-in for the patched SSH server's moduli fingerprint salt: a fixed salt built into the
// program, mixed into every moduli fingerprint (see ModuliFingerprint).
package org.apache.sshd.server.kex;

import java.nio.charset.StandardCharsets;

public class ModuliFingerprintSalt {

    private static final byte[] SALT = "moduli-fingerprint-salt-1".getBytes(StandardCharsets.US_ASCII);

    public byte[] getSalt() {
        return SALT.clone();
    }
}
