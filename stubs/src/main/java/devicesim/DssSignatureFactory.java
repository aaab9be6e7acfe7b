/*
 * Stand-in for radio-site devices: how a device's SFTP client (sshd-core's) checks the program's
 * ssh-dss host key signature.
 */
package devicesim;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.sshd.SshClient;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.Signature;
import org.apache.sshd.common.signature.SignatureDSA;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;

/**
 * The ssh-dss signature checked as DER with the shortest integers. sshd-core's own check always
 * writes r and s in 20 bytes, which the security provider refuses when one of them is shorter
 * (about one login in a hundred failed).
 */
public final class DssSignatureFactory implements NamedFactory<Signature>
{
	/** The client checks ssh-dss signatures with this factory (before it starts). */
	public static void use(SshClient client)
	{
		List<NamedFactory<Signature>> signatures = new ArrayList<NamedFactory<Signature>>(client.getSignatureFactories());
		signatures.replaceAll(f -> "ssh-dss".equals(f.getName()) ? new DssSignatureFactory() : f);
		client.setSignatureFactories(signatures);
	}

	@Override
	public String getName()
	{
		return "ssh-dss";
	}

	@Override
	public Signature create()
	{
		return new SignatureDSA()
		{
			@Override
			public boolean verify(byte[] sig) throws Exception
			{
				byte[] rs = extractSig(sig);
				return signature.verify(new DERSequence(new ASN1Encodable[] {
						new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(rs, 0, 20))),
						new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(rs, 20, 40))) }).getEncoded());
			}
		};
	}
}
