package swdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ResourceBundle;

import org.junit.Test;

public class SWDLResourceBundleTest
{
    @Test
    public void answersKnownAndUnknownKeys()
    {
        ResourceBundle bundle = SWDLResourceBundle.getResourceBundle();
        assertEquals("Software Depot Manager", bundle.getString("FILEMAN.Title"));
        // A missing key does not throw; the answer contains the key (Sftpd relies on that).
        assertTrue(bundle.getString("NO.SUCH.KEY").contains("NO.SUCH.KEY"));
    }
}
