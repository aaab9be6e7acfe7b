/*
 * Keeps one transfer service per mode and starts, stops and queries it by mode under the instance
 * lock, with getInstance giving the shared manager. A server fingerprint comes from the public key
 * of a started service. That key is encoded in SSH public-key form, hashed by the hasher field and
 * shown as colon-separated hex.
 */
package pnm.srvmgr;

import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.sshd.common.util.Buffer;

import pnm.srvmgr.TransferService.TransferMode;
import pnm.usrmgr.GeneralHashException;
import pnm.usrmgr.Hasher;
import pnm.usrmgr.SHA1HasherImpl;

import swdl.Util.SwdlLogger;

public class ServerManager  {
	
	private static final String FILE = "ServerManager";
	private static ServerManager instance;
	private final HashMap<TransferService.TransferMode, TransferService> services = new HashMap<TransferMode, TransferService>();
	
	private String serverIp;
	private final Hasher hasher = new SHA1HasherImpl();
	
	protected ServerManager(){
	}
	
	/**
	 * Each byte becomes two uppercase hex digits, with a colon between bytes, so {0x0A,
	 * (byte)0xFF} gives "0A:FF". Negative bytes format as unsigned. A null array gives null and an
	 * empty one gives "".
	 */
	public static String fingerprintToString(byte[] fingerprint){
		String description=null;
		if(null != fingerprint){
			StringBuffer stringBuffer=new StringBuffer();
			for (int i = 0; i < fingerprint.length; i++) {
				if(i>0){					
					stringBuffer.append(':');
				}
				stringBuffer.append(String.format("%1$02X", fingerprint[i]));
			}	
			description = stringBuffer.toString();
		}
		return description;
	} 
	
	public TransferService getTransferService(final TransferMode mode){
		return services.get(mode);
	}
	
	public static ServerManager getInstance(){
		// Created on the first call, and later calls return the same object.
		if(null==instance){
			instance = new ServerManager();
		}		
		return instance;
	}
	
	/**
	 * Register transfer service using provided instance. It is worth noting that calling
	 * this method multiple times will overwrite previously registered service with
	 * the same TransferMode 
	 * 
	 * @param ts
	 * @throws IllegalArgumentException if provided argument is null or if one of method implemented by {@link TransferService}
	 * implementors returns invalid value like null.   
	 */
	public synchronized void registerService(final TransferService ts){
		if(null == ts){
			SwdlLogger.error(FILE, "null value cannot be registered as valid transfer service");
			throw new IllegalArgumentException("service parameter cannot be null");
		}else if(ts.getTransferMode()==null){
			SwdlLogger.error(FILE, "transfer service returning null in getTransferMode method cannot be registered as valid transfer service");
			throw new IllegalArgumentException("getTransferMode method implemented by service parameter cannot return null");
		}			
		// getTransferMode is called again here and when logging, so it must give the same non-null
		// mode each time.
		services.put(ts.getTransferMode(), ts);
		SwdlLogger.info(FILE, ts.getTransferMode().toString()+" transfer service (port="+ts.getServicePort()+") registered sucessfully");
	}
	
	/**
	 * Returns false both when no service is registered for the mode and when startService reports
	 * failure. Only the log message tells the two apart.
	 */
	public synchronized boolean startServer(final TransferMode mode){
		boolean result =false;
		final TransferService ts = getTransferService(mode);
		if(null != ts){
			if(ts.startService()){
				result=true;
				SwdlLogger.info(FILE, ts.getTransferMode().toString()+" transfer service started successfully");
			}else{
				SwdlLogger.error(FILE, "Starting of " + mode.toString() + " transfer service failed");
			}
		}else{
			SwdlLogger.error(FILE, mode.toString() + " transfer service is not registered yet");
		}
		return result;
	}
	
	public synchronized void stopServer(final TransferMode mode){
		final TransferService ts = getTransferService(mode);
		// Stopping a mode that is unregistered or not started does nothing.
		if(null!=ts && ts.isStarted()){
			ts.stopService();			
			SwdlLogger.info(FILE, ts.getTransferMode().toString()+" transfer service stopped successfully");
		}		
	}
	
	public synchronized byte[] getServerFingerprint(final TransferMode mode) throws ServiceIsNotRunningException,GeneralHashException{
		final TransferService ts = getTransferService(mode);
		byte[] result=null;
		// Only a missing or stopped service throws. A started service without a public key returns
		// null.
		if(null != ts && ts.isStarted()){
			final PublicKey pk = ts.getPublicKey();
			if(null !=pk){
				result = hasher.getHash(prepareFingerprintData(pk));
				SwdlLogger.debug(FILE, "Computed fingerprint is: "+fingerprintToString(result));
			}
		}else{
			SwdlLogger.error(FILE, "Fingerprint cannot be calculated if none of transfer services is running");
			throw new ServiceIsNotRunningException();
		}		
		return result;
	}
	
	/**
	 * Writes the key in the SSH wire layout. DSA gives the name "ssh-dss" and then p, q, g and y.
	 * RSA gives "ssh-rsa", then the exponent and then the modulus.
	 */
	public static byte[] prepareFingerprintData(final PublicKey publicKey) {
        Buffer buffer = new Buffer();
        if(publicKey instanceof DSAPublicKey)
        {
            buffer.putString("ssh-dss");
            buffer.putMPInt(((DSAPublicKey)publicKey).getParams().getP());
            buffer.putMPInt(((DSAPublicKey)publicKey).getParams().getQ());
            buffer.putMPInt(((DSAPublicKey)publicKey).getParams().getG());
            buffer.putMPInt(((DSAPublicKey)publicKey).getY());
        } else
        if(publicKey instanceof RSAPublicKey)
        {
            buffer.putString("ssh-rsa");
            buffer.putMPInt(((RSAPublicKey)publicKey).getPublicExponent());
            buffer.putMPInt(((RSAPublicKey)publicKey).getModulus());
        } else
        if(publicKey == null)
            throw new IllegalArgumentException("Key argument cannot be null");
        else
            throw new IllegalArgumentException("Unsupported public key: " + publicKey.getAlgorithm());
        // Only the wpos bytes actually written are copied out. The buffer's backing array is then
        // zeroed, so the encoded key stays only in the returned copy.
        final byte result[] = new byte[buffer.wpos()];
        buffer.getRawBytes(result, 0, buffer.wpos());
        Arrays.fill(buffer.array(), (byte)0);
        return result;
    }

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(final String serverIp) {
		this.serverIp = serverIp;
	}
	
	public synchronized Integer getServerPort(final TransferMode mode){
		Integer result = null;		
		// Returns null when the mode has no registered service or it is not started.
		if(null != getTransferService(mode) && getTransferService(mode).isStarted()){
			result = getTransferService(mode).getServicePort();
		}else{
			SwdlLogger.error(FILE, "transfer service not started");
		}		
		return result;
	}
	
}
