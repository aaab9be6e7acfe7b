package pnm.ui;

import pnm.config.misc.Constants;
import pnm.util.IntegerFormat;
import pnm.util.Translator;

import swdl.Util.SwdlLogger;

/**
 * Integer text field in a configurable radix, with a ceiling and optional extra characters.
 */
public class UIIntField extends UITextField implements Constants
{
    /*======================================================================
     * Constants
     *======================================================================
     */
    private static final String FILE = "UIFloatField";
    /* The characters below may not be translated. */
    protected static final char SIGN = '-';
    protected static final int MAX_LENGTH = 20;


    /*======================================================================
     * Fields
     *======================================================================
     */

    // maximum value
    private final int maxValue;
    // radix of the value to be rendered
    private final int radix;
    // requested length of the string field
    private int maxLength = MAX_LENGTH;

    // char allowed in addition to digits and the sign
    private final String allowedCharacter;


    /*======================================================================
     * Methods
     *======================================================================
     */

    /**
     * Public Constructor.
     */
    public UIIntField(String name,
		      boolean acquisitionMode,
                      boolean canUseDefaultValue,
		      boolean changeableField,
		      int radix,
                      String textKey,
                      String allowedCharacters,
                      int maxValue,
                      int minValue)
    {
        super(name, acquisitionMode, canUseDefaultValue, changeableField,
              textKey, 6);

        this.maxValue = maxValue;
        this.radix = radix;
        if(allowedCharacters != null)
        {
            // Extra characters pass through translator table 3 before use.
            this.allowedCharacter = Translator.defaultTranslate(3, allowedCharacters);
        }
        else
        {
            this.allowedCharacter = null;
        }

        // if radix is not decimal, compute the max length
        if(this.radix != 10)
        {
	    // For example, maxValue 255 in radix 16 gives "ff", length 2. Decimal fields keep the
	    // limit of 20.
	    this.maxLength = Integer.toString(this.maxValue, this.radix).length();
        }
    }

    /**
     * As the field is a configuration field, it has to tell us whether a char
     * is valid. For this to be true, it has to be a digit.
     * @param c char to be tested.
     * @return true if this character is valid to be added to the field
     */
    public boolean isValidChar(char c)
    {
        // Character.digit returns -1 for characters outside the radix. The sign is accepted only
        // for decimal fields.
        return Character.digit(c,this.radix) >= 0
               || ((this.radix == 10) && (c == SIGN))
               || (
                        (allowedCharacter != null)
                     && (allowedCharacter.indexOf(c) >= 0)
                  );
    }

    /**
     * Verifies whether this string is valid. For this to be true, it has to
     * be &lt;= to the maximum value.
     * @param string string to be tested.
     * @return true if this string is valid to be in the field
     */
    public boolean isValidString(String string)
    {
        boolean valid = false;
        final int maxLength = MAX_LENGTH;

        // the sign is not counted as part of the maximum length
        int len = (string.indexOf(SIGN) != -1)
                ? this.maxLength + 1
                : this.maxLength;

        // plain format
        if(allowedCharacter == null)
        {
            if((string.length() == 1) && (string.equals(String.valueOf(SIGN))))
            {
                valid = true;
            }
            else
            {
                try
                {
                    // Text that does not fit in an int, or has digits outside the radix, throws
                    // and is rejected.
                    if(Integer.parseInt(string, radix) <= maxValue && string.length() <= len)
                    {
                        valid = true;
                    }
                }
                catch(NumberFormatException e)
                {
                    SwdlLogger.warn(FILE,"Number format exception " + e);
                }
            }
        }
        else
        {
            // With extra characters, only the length is checked, against the decimal digit count
            // of maxValue; e.g. 1000 allows 4 characters.
            if(string.length() <= Integer.toString(maxValue).length())
            {
                valid = true;
            }
        }

	return valid;
    }

    /**
     * Sets the field's value to the provided value.
     * @param value new value for the field
     */
    public void setValue(Integer value)
    {
        // A null value throws on unboxing.
        setValue(value.intValue());
    }

    public void setValue(int value)
    {
        // Negative values keep their sign in any radix, e.g. -255 in radix 16 gives "-ff".
        validValue = Integer.toString(value, radix);
        // If radix is not decimal, it has to be a fixed length so add leading zeros as needed
        if(radix != 10)
        {
            validValue = IntegerFormat.addLeadingZeros(validValue, maxLength);
        }

        textField.setText(validValue);
    }
}
