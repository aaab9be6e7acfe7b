// Stand-in for the AES192CTR cipher of the patched SSH server (stock sshd-core 0.11 has only the
// 128- and 256-bit CTR ciphers): AES with a 192-bit key in CTR mode, built like its siblings.
package org.apache.sshd.common.cipher;

import org.apache.sshd.common.Cipher;
import org.apache.sshd.common.NamedFactory;

public class AES192CTR extends BaseCipher {

    public static class Factory implements NamedFactory<Cipher> {
        public String getName() {
            return "aes192-ctr";
        }

        public Cipher create() {
            return new AES192CTR();
        }
    }

    public AES192CTR() {
        super(16, 24, "AES", "AES/CTR/NoPadding");
    }
}
