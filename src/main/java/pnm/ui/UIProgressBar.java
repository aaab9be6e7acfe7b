package pnm.ui;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pnm.util.Translator;

import swdl.Util.SwdlLogger;

/**
 * Wraps a JProgressBar. Double bounds and values are scaled to ints using operator and operand.
 */
public class UIProgressBar extends UIConfigField
                           implements ChangeListener, UIComponentIfc {
    private static final String FILE = "UIProgressBar";

    // Declaration of the orientation type.
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 0;

    // Data attribute: Just a progress bar with no default value, no event
    private final JProgressBar pgbar;
	/**
	 * The unscaled bounds are used only for fallback labels and for resetting on a null value.
	 */
	private double minDoubleValue = 0;
	private double maxDoubleValue = 0;


	int orientation = 0;
	private int operator = 0;
	private int operand = 0;
	// Callers of ProgressBar will use min and max
	// but we have two of them: one for double and another for int.
	private final int pgbarMinValue;
	private final int pgbarMaxValue;
	private final int initialValue;
	private boolean isFloat = false;

	// The labels for progress bars are related to scaled values
	private String minLabel;
	private String maxLabel;
    /*-------------------------------*
     | Constructors                                                    |
     *-------------------------------*/


	public UIProgressBar(String name) {
		  // Defaults: range 0 to 100, value 0, enabled, horizontal, integer mode.
		  this (name, true,
              0, 100,
              0,
              0);
	}

    /**
     * Constructor for Float number
     */
	public UIProgressBar( String name,
	                      boolean viewMode,
	                      double min, double max,
	                      double value,
	                      int orient,
                          int operand,
                          int operator)
	{
		super(name, viewMode, false, false);
		this.minDoubleValue = min;
		this.maxDoubleValue = max;

        this.operator = operator;
        this.operand  = operand;

        // Operator 2 multiplies by operand, operator 1 divides, and any other operator truncates.
        // For example, range 0.0 to 1.5 with operand 100 gives 0 to 150, and 0.75 gives 75. Casts
        // truncate toward zero, so 0.999 gives 99. Dividing by an operand of 0 yields infinity,
        // which casts to Integer.MAX_VALUE.
        if(operator == 2)
        {
            // FLOAT WITH SCALE (multiply)
            this.pgbarMinValue = (int)(min*operand);
            this.pgbarMaxValue = (int)(max*operand);
            this.initialValue = (int)(value*operand);
            // isFloat is set before createProgressBar runs, so the fallback labels use the double
            // bounds. Any other operator leaves integer mode even with double arguments.
            isFloat = true;
        }
        else if(operator == 1)
        {
            // FLOAT WITH SCALE (divide)
            this.pgbarMinValue = (int)(min/operand);
            this.pgbarMaxValue = (int)(max/operand);
            this.initialValue = (int)(value/operand);
            isFloat = true;
        }
        else
        {
            // INTEGER BY DEFAULT
            this.pgbarMinValue = (int)min;
            this.pgbarMaxValue = (int)max;
            this.initialValue = (int)value;
        }

        // Any orient other than VERTICAL gives a horizontal bar.
        this.orientation = (orient == VERTICAL) ? VERTICAL : HORIZONTAL;

        pgbar = createProgressBar(this.orientation,
                                    pgbarMinValue,
                                    pgbarMaxValue,
                                    initialValue,
                                    name);

        pgbar.setEnabled(viewMode);
		pgbar.addChangeListener(this);
	}

	/**
	 * Constructor for Integer number
	 */
	public UIProgressBar( String name,
	                      boolean viewMode,
	                      int pgbarMin, int pgbarMax,
						  int value,
	                      int orient)
	{
		super(name, viewMode, false, false);
		this.pgbarMinValue = pgbarMin;
		this.pgbarMaxValue = pgbarMax;
		this.initialValue = value;
		this.orientation = (orient == VERTICAL) ? VERTICAL : HORIZONTAL;

        pgbar = createProgressBar(this.orientation,
                                    this.pgbarMinValue,
                                    this.pgbarMaxValue,
                                    this.initialValue,
                                    name);

        pgbar.setEnabled(viewMode);
		pgbar.addChangeListener(this);
	}

	/**
	 * Create a new JProgressBar.
	 * @param orientation: type of progress bar, VERTICAL or HORIZONTAL
	  * @param min: min value.
	  * @param max: max value.
	 * @param initialValue: the value set to the new progress bar.
	 * @return a JProgressBar.
	 */
	private JProgressBar createProgressBar( int orientation,
                                            int min,
                                            int max,
                                            int initialValue,
                                            String name)
	{
        SwdlLogger.debug(FILE,
                   "Create ProgressBar --> Max: "
		      + max
                      + ", Min: "
		      + min
                      + ", initialValue: "
		      + initialValue);
        // The model throws if max is below min. An initial value outside the range is clamped by
        // the model.
        JProgressBar pgBar = new JProgressBar(orientation, min, max);
        pgBar.setValue(initialValue);
        pgBar.setStringPainted(true);

		// get min and max labels
		// the label is looked up by the scaled value,
		// i.e. ProgressBarMin_75, ProgressBarMin_2, etc.
		minLabel = null;
		maxLabel = null;
		// The label key is the name plus the scaled bound, e.g. "Speed_150". When Translator
		// returns the key unchanged, the label is treated as missing.
		if (name != null) {
			minLabel = name+"_"+min;
			maxLabel = name+"_"+max;
			String tempMinLabel = Translator.defaultTranslate(3, minLabel);
			String tempMaxLabel = Translator.defaultTranslate(3, maxLabel);
			if (tempMinLabel.equals(minLabel)) {
				// label not found, no label
				minLabel = null;
			} else {
				minLabel = tempMinLabel;
			}
			if (tempMaxLabel.equals(maxLabel)) {
				// label not found, no label
				maxLabel = null;
			} else {
				maxLabel = tempMaxLabel;
			}

		}
		if (minLabel == null)
		{
			// Float mode falls back to the unscaled bound, e.g. "1.5" rather than "150".
			minLabel = (isFloat?Double.toString(minDoubleValue):Integer.toString(min));
		}
		if (maxLabel == null)
		{
			maxLabel = (isFloat?Double.toString(maxDoubleValue):Integer.toString(max));
		}

        return pgBar;
     }

   	/**
   	 * Returns the graphic representation of this field
   	 * @return Component the component that renders this field
   	 */
    public Component getComponent()
    {
        return pgbar;
    }

    /**
     * Obtain the label corresponding to the min value
     * @return the minLabel if it exists, null otherwise
     */
    public String getMinLabel()
    {
    	return minLabel;
    }

    /**
     * Set the label corresponding to the min value
     * @param t_minLabel, the minLabel to be set for this progress bar
     */
    public void setMinLabel(String t_minLabel)
    {
    	// Replaces the label computed at construction.
    	minLabel = t_minLabel;
    }

    /**
     * Obtain the label corresponding to the max value
     * @return the maxLabel if it exists, null otherwise
     */
    public String getMaxLabel()
    {
    	return maxLabel;
    }

    /**
     * Set the label corresponding to the max value
     * @param t_maxLabel, the maxLabel to be set for this progress bar
     */
    public void setMaxLabel(String t_maxLabel)
    {
    	maxLabel = t_maxLabel;
    }

    /**
     * Enables or disables the progress bar.
     * @param enable
     */
    public void setState(boolean enable)
    {
        pgbar.setEnabled(enable);
    }

    /**
     * Sets the value of the progress bar.
     * Override of default setValue(double) method
     */
    public void setValue(Double value)
    {
        if(isFloat)
        {
	    	// A null Double throws on unboxing.
	    	double result = value;
	    	if(operator == 2)
	    	{
	    	   result = value * operand;
	    	}
	    	else if(operator == 1)
	    	{
	    	   result = value / operand;
            }
	    	// The value is scaled, truncated, then clamped. With operand 100 and a range of 0 to
	    	// 150, 2.0 gives 200, which is clamped to 150.
	    	int intResult = (int)result;
	    // If value exceeds min or max, let them be treated here!
	    	if( intResult > pgbarMaxValue )
	    	{
	    		intResult = pgbarMaxValue;
	    	}
	    	else if( intResult < pgbarMinValue )
	    	{
	    		intResult = pgbarMinValue;
	    	}

	    	pgbar.setValue( intResult );
        }
        else
        {
            // setValue(Double) on integer progress bar
            SwdlLogger.error(FILE, "setValue called with a Double value on a integer ProgressBar!");
        }
    }

    /**
     * Sets the value of the progress bar.
     * Override of default setValue(Integer) method
     */
    public void setValue(Integer value)
    {
        if(isFloat)
        {
            // setValue(Integer) on float progress bar
            SwdlLogger.warn(FILE, "setValue called with integer value on a float progress bar!");
        }
        else
        {
	    	// If value exceeds min or max, let them be treated here!
	    	if(value.intValue() > pgbarMaxValue )
	    	{
	    		value = Integer.valueOf(pgbarMaxValue);
	    	}
	    	else if(value.intValue() < pgbarMinValue )
	    	{
	    		value = Integer.valueOf(pgbarMinValue);
	    	}

	    	pgbar.setValue(value.intValue() );
        }
    }

    /**
     * Set the value of the progress bar.
     * it will cast the string to int or float
     */
    public void setValue(String value)
    {
        // A null value resets the bar to its minimum.
        if(value!=null)
        {
            if(isFloat)
            {
                try
                {
					Double d_value = Double.valueOf(value);
					setValue( d_value );
                }
                catch(NumberFormatException e)
                {
                    // error cannot parse this string as a double
                    SwdlLogger.error(FILE, "setValue - string cannot be parsed as a double!");
                }
            }
            else
            {
                try
                {
                    Integer i_value = Integer.valueOf(value);
                    setValue(i_value);
                }
                catch(NumberFormatException e)
                {
                    // error cannot parse this string as an integer
                    SwdlLogger.error(FILE, "setValue - string cannot be parsed as an integer!");
                }
            }
        }
        else
        {
            if(isFloat)
            {
                // Passes the unscaled minimum, which setValue(Double) scales back to
                // pgbarMinValue.
                setValue(Double.valueOf(minDoubleValue));
            }
            else
            {
                setValue(Integer.valueOf(pgbarMinValue));
            }
        }
    }

    /**
     * Registered as the bar's change listener, but change events are ignored.
     */
    public void stateChanged(ChangeEvent e)
    {
    }

    public void fieldFocusLost()
    {
    }

}
