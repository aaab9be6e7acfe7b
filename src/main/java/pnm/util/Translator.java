package pnm.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

import swdl.Util.SwdlLogger;

/* Translator
 *
 * This class will be used to translate the internal strings to external text
 * strings for use in the GUI. There will be a default translator, which will be
 * accessed through defaultTranslate. In addition, we may have translators for
 * different categories.
 */
public class Translator {
	// ------------------------ Member variables -------------------------

	/** Translator that is used as default, for translation. */
	public static Translator classDefaultTranslator = null;

	/**
	 * List of Translators, that are used for particular categories. This allows
	 * for translation files/tables for different components of the system.
	 */
	private static Vector<Translator> cTranslators = new Vector<Translator>();

	/**
	 * Resource bundle used by this object, to map the internal strings to the
	 * external strings.
	 */
	private ResourceBundle resBundle;

	// ------------------------ Constructors -------------------------

	/**
	 * Constructor
	 * @param bundleName the bundle containing the translation mappings, looked up through ResourceBundle.getBundle
	 */
	public Translator(String bundleName) {
		try {
			// If the bundle can't be found, resBundle stays null and translate hands every key
			// back unchanged.
			resBundle = ResourceBundle.getBundle(bundleName);
		} catch (MissingResourceException e) {
			resBundle = null;
			SwdlLogger.error("Translator", "Unable to load resource bundle - " + bundleName);
		}
	}

	/**
	 * Constructor
	 * @param baseDir the base directory that the file resides in
	 * @param bundleName the name of the file containing the translations
	 */
	public Translator(String baseDir, String bundleName) {
		FileInputStream in = null;
		try {
			// The path is a plain concatenation, so baseDir needs its trailing separator, as in
			// "conf/" + "text.properties". FileNotFoundException has to be caught before its
			// superclass IOException.
			in = new FileInputStream(baseDir+bundleName);
			resBundle = new PropertyResourceBundle(in);
		} catch (MissingResourceException e) {
			resBundle = null;
			SwdlLogger.error("Translator", "Unable to load resource bundle - " + bundleName + "  " + e);
		} catch (FileNotFoundException e) {
			resBundle = null;
			SwdlLogger.error("Translator", "file not found exception: " + e);
		} catch (IOException e) {
			resBundle = null;
			SwdlLogger.error("Translator", "IOException: " + e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					SwdlLogger.error("Translator", "IOException: " + e);
				}
			}
		}
	}

	// ------------------------ Static methods -------------------------

	/**
	 * Create default translator
	 * @param bundleName the bundle containing the translation mappings, looked up through ResourceBundle.getBundle
	 */
	public static void createDefaultTranslator(String bundleName) {
		// Replaces any earlier default. A bundle that fails to load still leaves a default in
		// place, one that returns keys unchanged.
		classDefaultTranslator = new Translator(bundleName);
	}

	/**
	 * Create default translator
	 * @param baseDir the base directory that the file resides in
	 * @param bundleName the name of the file containing the translations
	 */
	public static void createDefaultTranslator(String baseDir, String bundleName) {
		classDefaultTranslator = new Translator(baseDir, bundleName);
	}

	/**
	 * Get default translator
	 * @return default translator
	 */
	public static Translator getDefaultTranslator() {
		return classDefaultTranslator;
	}

	/**
	 * Translate using default translator
	 * @param key The key to use to translate
	 * @return translation string
	 */
	public static String defaultTranslate(String key) {
		// With no default set, the key comes back as is and an error is logged on every call.
		String result = key;
		if (classDefaultTranslator != null) {
			result = classDefaultTranslator.translate(key);
		} else {
			SwdlLogger.error("Translator", "default translator not setup");
		}
		return result;
	}

	/**
	 * Create Translator for specified category
	 * @param category the category number to create the Translator for
	 * @param bundleName the bundle containing the translation mappings, looked up through ResourceBundle.getBundle
	 */
	public static void createTranslator (int category, String bundleName) {
		// Grows the list to category+1, padding with nulls: category 4 on an empty list gives size
		// 5 with slots 0 to 3 null. A later call for the same category replaces its translator.
		if (cTranslators.size() < category+1) {
			cTranslators.setSize(category+1);
		}
		cTranslators.setElementAt(new Translator(bundleName), category);
	}

	/**
	 * Create Translator for specified category
	 * @param category the category number to create the Translator for
	 * @param baseDir the base directory that the file resides in
	 * @param bundleName the name of the file containing the translations
	 */
	public static void createTranslator (int category, String baseDir, String bundleName) {
		if (cTranslators.size() < category+1) {
			cTranslators.setSize(category+1);
		}
		cTranslators.setElementAt(new Translator(baseDir, bundleName), category);
	}

	/**
	 * Get translator for specified category
	 * @param category the category number of the Translator
	 */
	public static Translator getTranslator(int category) {
		// No bounds check here: a category past the end throws ArrayIndexOutOfBoundsException, and
		// a padded slot returns null.
		return cTranslators.elementAt(category);
	}

	/**
	 * Translate using translator for the specified category
	 * @param I_category the category of the translator to use
	 * @param I_key The key to use to translate
	 * @return the translation string
	 */
	public static String defaultTranslate(int I_category, String I_key) {
		String result = I_key;
		Translator trans = null;
		// A category past the end, or a padded null slot, falls back to the key and logs an error.
		if( I_category < cTranslators.size())
			trans = cTranslators.elementAt( I_category);
		if( trans != null) {
			result = trans.translate( I_key);
		} else {
			SwdlLogger.error("Translator", "No translator for category: " + I_category);
		}
		return result;
	}

	// ------------------------ Methods -------------------------

	public String translate(String key) {
		String result = key;
		// A null or empty key, or no bundle, skips the lookup and returns the key.
		if (key != null && !key.equals("") && resBundle != null) {
      try{
				result = resBundle.getString (key);
				// Every successful lookup is logged at info level.
				SwdlLogger.info("Translator", "find string for key " + key);
	 		} catch (MissingResourceException e) {
				SwdlLogger.warn("Translator", "could not find string for key "+key);
				result = key; // since a translation does not exist, and because
			  // this was an id, then use original key as result.
			}
		}
		return result;
	}

};  // class Translator
