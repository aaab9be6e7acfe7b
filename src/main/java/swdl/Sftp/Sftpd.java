/*
 * Builds and configures one Apache SSHD server when the object is constructed, then lets callers
 * start and stop it as the SFTP transfer service. The constructor sets the key exchange, random
 * source, ciphers, MACs, compression, channels, DSA signatures, host key provider, banner,
 * authentication limits, password authentication, SFTP subsystem, port and moduli locations on the
 * same handler. Which key exchanges, random source and host key provider are chosen depends on
 * whether BouncyCastle is registered. The synchronized startService and stopService read and write
 * the shared isStarted flag, so repeated calls only log a warning.
 */
package swdl.Sftp;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;
import java.security.PublicKey;
import java.util.LinkedList;
import java.util.List;

import org.apache.sshd.SshServer;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.cipher.AES128CBC;
import org.apache.sshd.common.cipher.AES128CTR;
import org.apache.sshd.common.cipher.AES192CTR;
import org.apache.sshd.common.cipher.AES256CTR;
import org.apache.sshd.common.compression.CompressionNone;
import org.apache.sshd.common.io.nio2.Nio2ServiceFactoryFactory;
import org.apache.sshd.common.mac.HMACSHA1;
import org.apache.sshd.common.mac.HMACSHA196;
import org.apache.sshd.common.mac.HMACSHA256;
import org.apache.sshd.common.random.BouncyCastleRandom;
import org.apache.sshd.common.random.JceRandom;
import org.apache.sshd.common.random.SingletonRandomFactory;
import org.apache.sshd.common.signature.SignatureDSA;
import org.apache.sshd.common.util.SecurityUtils;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.kex.DHG1;
import org.apache.sshd.server.kex.DHG14;
import org.apache.sshd.server.keyprovider.PEMGeneratorHostKeyProvider;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

import pnm.srvmgr.TransferService;

import swdl.SWDLResourceBundle;
import swdl.Util.ApplParams;
import swdl.Util.SwdlLogger;

/**
 * Abstraction over the Apache SSHD library, which implements SFTP
 *   (class: SshServer).
 *   Provides start and stop methods. If no host key is available,
 *   getPublicKey returns null.
 */
public class Sftpd implements TransferService {

    /**
     * Used as the source tag in every log call of this class.
     */
    private static final String FILE = Sftpd.class.getName();

    /**
     * Created once in initialize and reused by every start, stop and key or port query.
     */
    private SshServer handler = null;
    /**
     * Read and written only inside synchronized methods, so it is guarded by this object's
     * monitor.
     */
    private boolean isStarted = false;

    /**
     * Key type requested in getPublicKey; it matches the DSA signature factory, which is the only
     * one registered.
     */
    private static final String SUPPORTED_HOST_KEY = "ssh-dss";
    private static final String BANNER_RESOURCE_KEY = "SFTP.banner.message";
    /**
     * These two values reach only the BouncyCastle host key provider; the JCE path relies on that
     * provider's own settings.
     */
    private static final String ALGORITHM = "DSA";
    private static final int    KEY_SIZE = 1024;

    
    public Sftpd() {
        initialize();
    }

    private synchronized void initialize() {
        handler = SshServer.setUpDefaultServer();
        handler.setIoServiceFactoryFactory(new Nio2ServiceFactoryFactory());

        boolean isBcSupported = SecurityUtils.isBouncyCastleRegistered();
		if (!isBcSupported) {
			SwdlLogger.warn(FILE, "BouncyCastle library not registered");
		}

        // DHGEX and DHG14 are added before DHG1, so they come first in the offered list; DHG1 is
        // added in both cases, so at least one key exchange is always available.
        List kexFactories = new LinkedList<>();
		if (isBcSupported) {
        	kexFactories.add(new org.apache.sshd.server.kex.DHGEX.Factory());
			kexFactories.add(new DHG14.Factory());
			SwdlLogger.info(FILE, "DHGEX and DHG14 key exchnge supported (from BouncyCastle)");
		} else {
			SwdlLogger.warn(FILE, "DHGEX and DHG14 key exchnge not supported by default JCE provider");
		}
        kexFactories.add(new DHG1.Factory());
        handler.setKeyExchangeFactories(kexFactories);

		
		if (isBcSupported) {
			// Wrapping the factory in SingletonRandomFactory makes the server share one generator
			// instance.
			handler.setRandomFactory(new SingletonRandomFactory((NamedFactory) new BouncyCastleRandom.Factory()));
			SwdlLogger.info(FILE, "BouncyCastle random number generator supported");
		} else {
			handler.setRandomFactory(new SingletonRandomFactory((NamedFactory) new JceRandom.Factory()));
			SwdlLogger.info(FILE, "Default JCE random number generator used");
		}

        // List order sets the server's preference: CTR modes before CBC, and larger keys first.
        List cipherFactories = new LinkedList<>();
        cipherFactories.add(new AES256CTR.Factory());
        cipherFactories.add(new AES192CTR.Factory());
        cipherFactories.add(new AES128CTR.Factory());
        cipherFactories.add(new AES128CBC.Factory());
        handler.setCipherFactories(cipherFactories);

        List compressionFactories = new LinkedList<>();
        compressionFactories.add(new CompressionNone.Factory());
        handler.setCompressionFactories(compressionFactories);

        // HMAC-SHA256 is preferred, then HMAC-SHA1, then its 96-bit truncated form.
        List macFactories = new LinkedList<>();
        macFactories.add(new HMACSHA256.Factory());
        macFactories.add(new HMACSHA1.Factory());
        macFactories.add(new HMACSHA196.Factory());
        handler.setMacFactories(macFactories);


        List channelFactories = new LinkedList<>();
        channelFactories.add(new ChannelSession.Factory());
        handler.setChannelFactories(channelFactories);

        // Only DSA signatures are offered, so clients must accept an ssh-dss host key.
        List signatureFactories = new LinkedList<>();
        signatureFactories.add(new SignatureDSA.Factory());
        handler.setSignatureFactories(signatureFactories);

		if (isBcSupported) {
			handler.setKeyPairProvider(new PEMGeneratorHostKeyProvider(null, ALGORITHM, KEY_SIZE));
			SwdlLogger.info(FILE, "BouncyCastle host key pair generator supported");
		} else {
			handler.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(null));
			SwdlLogger.info(FILE, "Default JCE host key pair generator used");
		}
		
        String banner = SWDLResourceBundle.getResourceBundle().getString(BANNER_RESOURCE_KEY);
        // A missing resource comes back containing its own key; no banner is set then
        if (!banner.contains(BANNER_RESOURCE_KEY)) {
            handler.getProperties().put("welcome-banner", banner);
        }

        // Both limits come from ApplParams and are stored as strings in the server properties.
        handler.getProperties().put("auth-timeout", Long.toString(ApplParams.instance().getSftpAuthenticationTimeout()));
        handler.getProperties().put("max-auth-requests", Integer.toString(ApplParams.instance().getSftpMaxAuthenticationAttemptNumber()));

        List userAuthFactories = new LinkedList<>();
        userAuthFactories.add(new SftpPasswordAuthenticator.Factory());
        handler.setUserAuthFactories(userAuthFactories);

        List subsystemFactories = new LinkedList<>();
        subsystemFactories.add(new SftpSubsystemFactory());
        handler.setSubsystemFactories(subsystemFactories);
        
        handler.setPort(ApplParams.instance().getSftpPort());
        // Asking for the key here makes a missing host key show up in the log at construction
        // rather than at the first connection; null is logged as a failed generation.
        if (null == getPublicKey()) {
        	SwdlLogger.error(FILE, "Generation of host key pair failed");
        } else {
        	SwdlLogger.info(FILE, "Host key pair generated successfully");
        }
        
        try {
        	// Paths become file URIs; any exception is only logged, so construction still
        	// completes with these properties unset.
        	handler.getProperties().put("moduli-url", new File(DHGEX.MODULI_FILE).toURI().toString());
        	handler.getProperties().put("moduli-fingerprint-url", new File(DHGEX.MODULI_FINGERPRINT).toURI().toString());
        } catch (Exception e) {
        	SwdlLogger.error(FILE, "Cannot get moduli or fingerprint URI" + e);
        }
    }

    /**
     * Tries to start the server, unless it is already running.
     * @return true if the server is running
     */
    @Override
    public synchronized boolean startService() {

        // A second call only warns and still returns true.
        if (isStarted) {
            SwdlLogger.warn(FILE, "SFTP Service is already started");
        } else {
            try {
                handler.start();
                SwdlLogger.info(FILE, "SFTP server started successfully");
                
                // Set only after start returns without an IOException; on failure the flag stays
                // false, so the caller gets false and may call again.
                isStarted = true;
            } catch (IOException e){
                SwdlLogger.error(FILE, "Starting of SFTP server failed: " + e.getMessage());
            }
        }
        
        return isStarted;
    }


    @Override
    public synchronized void stopService() {

        // An early return keeps stop from being sent to a server that was never started.
        if (!isStarted) {
            SwdlLogger.warn(FILE, "SFTP Service is already stopped");
            return;
        }
        
        try {
            handler.stop();
            isStarted = false;
        } catch (InterruptedException e){
            SwdlLogger.error(FILE, "Stopping of SFTP server failed: " + e.getMessage());
            // The flag is cleared even when stopping was interrupted, and the interrupt status is
            // restored for callers further up the stack.
            isStarted = false;
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public PublicKey getPublicKey() {
        // Null when the provider holds no key of the ssh-dss type.
        KeyPair keyPair = handler.getKeyPairProvider().loadKey(SUPPORTED_HOST_KEY);
        return keyPair == null ? null : keyPair.getPublic();
    }
    
    @Override
    public Integer getServicePort() {
        // The port set from ApplParams in initialize.
        return handler.getPort();
    }

    @Override
    public TransferMode getTransferMode() {
        return TransferMode.SECURE;
    }

    @Override
    public synchronized boolean isStarted() {
        return isStarted;
    }
}
