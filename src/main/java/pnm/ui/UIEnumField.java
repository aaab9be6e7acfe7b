package pnm.ui;

import java.util.Vector;

import pnm.config.misc.Constants;

import swdl.Util.SwdlLogger;

/**
 * Enum field whose value is an Integer. The base setValue(Integer) does nothing, so currentValue
 * changes only through a subclass override.
 */
public class UIEnumField extends UIConfigField implements Constants
{

    /*======================================================================
     * Constants
     *======================================================================
     */
    private static final String FILE = "UIEnumField";


    /*======================================================================
     * Fields
     *======================================================================
     */
    protected Vector<Object> itemValues;
    protected Vector<String> itemLabels;
    protected Integer currentValue;    // The current value of the field
    protected Integer initialValue;    // The initial value of the field

    // The set of enum's the user can chose from is, in effect, an EnumList structure
    // This is indicated in the field by the enm_list_id attribute, which is taken as
    // an index.
    // if this value is -1, then the enm_list_id attribute is not present
    protected int enumListId = -1;


    /*======================================================================
     * Methods
     *======================================================================
     */

    /**
     * Public Constructor.
     */
    public UIEnumField(String name,
    		           boolean acquisitionMode,
                       boolean canUseDefaultValue,
                       boolean clearableField)
    {
        super(name, acquisitionMode, canUseDefaultValue, clearableField);
    }

    /**
     * Returns the current value.
     * @return Integer - the current value of this field
     */
    public Object getValue()
    {
        return currentValue;
    }

    /**
     * Clears the field to its initial value.
     */
    public void clear()
    {
        // Goes through setValue(Integer), so subclass overrides also apply on clear. A null
        // initialValue is passed on unchanged.
        setValue(initialValue);
    }

    /**
     * Obtain the enum list this field relates to.
     * @return The enumListId value corresponding to this enum field.
     */
    public int getEnumListId()
    {
        return enumListId;
    }

    /**
     * Requests for this field to be set to the required value. Must be
     * implemented by subclasses.
     * @param value the new value for this field
     */
    public void setValue(Integer value)
    {
        // Subclasses must implement this.
    }

    public void setValue(Object value)
    {
        // Integer and String values are accepted. Any other type throws
        // ClassCastException, which is not caught here.
        if (value instanceof Integer)
        {
            setValue((Integer)value);
            return;
        }
        setValue((String)value);
    }

    public void setValue(String value)
    {
        // Non-numeric or null text makes Integer.valueOf throw. The error is logged and the field
        // keeps its previous value.
        try{
        	setValue(Integer.valueOf(value));
        }
        catch(Exception e){
        	SwdlLogger.error(FILE, "setValue - " + e.getMessage());
        }
    }

    /**
     * Overridden from the UIConfigField class, this is method invoked when
     * the field losses focus.
     */
    public void fieldFocusLost()
    {
        super.fieldFocusLost();

        // check to see whether a value changed event has to be forced.
        // If so, do it.
        if(forceValueChanged == true)
        {
            // The flag is cleared before the event is generated, so each forced request produces
            // exactly one value-changed event.
            forceValueChanged = false;
            generateValueChanged(currentValue);
        }
    }
}
