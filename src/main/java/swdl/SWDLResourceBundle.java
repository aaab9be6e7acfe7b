package swdl;

import java.util.Collections;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import swdl.Util.SwdlLogger;

/**
 * The program's texts (swdl/Util/SwdlResourceBundle.properties). A key the bundle does not hold
 * is logged and comes back as "!key!", so a missing text shows up without stopping the program.
 */
public class SWDLResourceBundle extends ResourceBundle
{
    private static final String FILE = "SWDLResourceBundle";

    /** Base name of the bundle. */
    private static final String BUNDLE_NAME = "swdl.Util.SwdlResourceBundle";

    private static SWDLResourceBundle instance = null;

    private final ResourceBundle texts;

    private SWDLResourceBundle()
    {
        ResourceBundle loaded = null;
        try
        {
            loaded = ResourceBundle.getBundle(BUNDLE_NAME);
        }
        catch (MissingResourceException e)
        {
            SwdlLogger.error(FILE, "Unable to load resource bundle " + BUNDLE_NAME);
        }
        texts = loaded;
    }

    /** @return the program's texts */
    public static synchronized ResourceBundle getResourceBundle()
    {
        if (instance == null)
        {
            instance = new SWDLResourceBundle();
        }
        return instance;
    }

    @Override
    protected Object handleGetObject(String key)
    {
        if (texts != null && texts.containsKey(key))
        {
            return texts.getObject(key);
        }
        SwdlLogger.warn(FILE, "Missing text for key " + key);
        return "!" + key + "!";
    }

    @Override
    public Enumeration<String> getKeys()
    {
        return (texts == null) ? Collections.<String>emptyEnumeration() : texts.getKeys();
    }
}
