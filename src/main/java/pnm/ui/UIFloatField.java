package pnm.ui;

import pnm.config.misc.Constants;

import swdl.Util.SwdlLogger;

/**
 * Text field for decimal numbers. Input is limited by a ceiling, by a number of decimal places
 * and, with extra characters, by integer-digit count.
 */
public class UIFloatField extends UITextField implements Constants
{
    /*======================================================================
     * Constants
     *======================================================================
     */
    private static final String FILE = "UIFloatField";
    /* The characters below may not be translated. */
    protected static final char DECIMAL_POINT = '.';
    protected static final char SIGN = '-';
    protected static final int MAX_LENGTH = 30;


    /*======================================================================
     * Fields
     *======================================================================
     */

    // maximum value
    private final double maxValue;

    // maximum integer length
    private final int maxIntLength;
    // maximum decimal precision
    private final int precision;

    // char allowed in addition to digits and the sign
    private final String allowedCharacter;

    /*======================================================================
     * Methods
     *======================================================================
     */

    public UIFloatField(String name,
		        boolean acquisitionMode,
                        boolean canUseDefaultValue,
		        boolean changeableField,
		        int precision,
                        String textKey,
                        String allowedCharacter,
                        double maxValue,
                        double minValue)
    {
        super(name, acquisitionMode, canUseDefaultValue, changeableField,
              textKey, 6);

        this.maxValue = maxValue;
        this.precision = precision;
        this.allowedCharacter = allowedCharacter;
        // Counts the digits of the truncated maximum, e.g. 999.5 gives "999", length 3. For a
        // negative maximum such as -12.0, the sign is included: "-12", length 3.
        this.maxIntLength
            = Integer.toString(
                  new Double(maxValue).intValue()).length();

        SwdlLogger.debug(FILE,
                   "Float field created, max=" + this.maxValue);
    }

    /**
     * Check whether a char is valid. For this to be true, it has to be a
     * digit, the sign, the decimal point or an allowed character.
     * @param c char to be tested.
     * @return true if this character is valid to be added to the field
     */
    public boolean isValidChar(char c)
    {
        // Keystroke filter only: the sign and point are accepted at any position. The whole text
        // is checked by isValidString.
        return    Character.isDigit(c)
               || c == SIGN
               || c == DECIMAL_POINT
               || (   allowedCharacter != null
                   && allowedCharacter.indexOf(c) >= 0);
    }

    /**
     * Verifies whether this string is valid. For this to be true, it has to
     * be &lt;= the maximum value (if there is any) and have a correct
     * decimal precision (if there is any).
     * @param string string to be tested.
     * @return true if this string is valid to be in the field
     */
    public boolean isValidString(String string)
    {
        boolean valid = false;
        final int maxLength = MAX_LENGTH;
        // the sign is not counted as part of the integer length
        int maxTotalLength
            = (string.indexOf(SIGN) != -1)
            ? maxIntLength + 1
            : maxIntLength;

        if(allowedCharacter == null)
        {
            // A lone "-" is accepted so a negative number can be typed one character at a time.
            if((string.length() == 1) && (string.equals(String.valueOf(SIGN))))
            {
                valid = true;
            }
            else
            {
                try
                {
                    // Test for leading "." and insert "0" in front (no notify)
                    if(string.startsWith("."))
                    {
                        string="0" + string;
                        textField.setText(string);
                    }

                    // A negative maxValue disables the ceiling. No lower bound is checked here.
                    if(    (Double.valueOf(string).doubleValue() <= maxValue 
                            || maxValue < 0)
                        && (string.length() <= maxLength))
                    {
                        // how many digits after "."?
                        final int pos=string.indexOf(DECIMAL_POINT);
                        if(pos >= 0)
                        {
                            // The substring starts at the point itself. With precision 2, ".25"
                            // (length 3) passes and ".255" fails.
                            if(    string.substring(pos).length()
                                <= precision + 1)
                            {
                                valid = true;
                            }
                        }
                        else
                        {
                            valid = true;
                        }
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
            // With extra allowed characters, nothing is parsed. Only total length, decimal places
            // and digits before the point are checked; e.g. "123.4" has pos 3, which passes when
            // maxTotalLength is 3.
            if(string.length() <= maxLength)
            {
                final int pos = string.indexOf(DECIMAL_POINT);
                if(pos >= 0)
                {
                    if(string.substring(pos).length() <= this.precision + 1 && pos <= maxTotalLength)
                    {
                        valid = true;
                    }
                }
                else
                {
                    if (string.length() <= maxTotalLength) {
                        valid = true;
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Sets the field's value to the provided value.
     * @param value new value for the field
     */
    public void setValue(Double value)
    {
        // Writes the text directly, without isValidString. A null value throws here. Large values
        // may show in exponent form, e.g. 1.0E7.
        validValue = value.toString();
        textField.setText(validValue);
    }

    public void setValue(double value)
    {
        validValue = Double.toString(value);
        textField.setText(validValue);
    }
}
