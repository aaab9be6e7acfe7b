package pnm.ui;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pnm.util.Translator;

import swdl.Util.SwdlLogger;

/**
 * UISliderField is the slider bar implementation for PNM.
 *
 * *The slider bar is attached to input field to display / adjust value a slider
 *  or an input field. One UISliderField can have only one UIFloatField OR
 *  UINumericField attached to it.
 * Label:- Unique label should be specified for slider, to provide a meaningful
 * labels for max & min values. If label is specified, corresponding translated
 * labels will be <label>_MinValue & <label>_MaxValue, these are used to display
 * corresponding max or min value to the slider. If no label is not specified
 * slider's max & min values will be Double values for float slider, integer
 * value for integer slider.
 * SliderMin:- Minimum slider bar value.
 * SliderMax:- Maximum slider bar value.
 * InitiialValue:- Initial value for slider bar.
 * IncrementValue:- Step value for the slider bar, default is 1. Slider values
 * depends on the increment value, i.e. slider always changes with a multiple of
 * these values, except for min & Max values.
 * TextFieldAttached:- Reference to UIFloatField or UINumericField attached to
 * slider. While creating a field pass TextFieldAttached = null, if not attached
 * to any UIFloatField or UINumericField.
 *
 * For every sliderbar its necessary to create and attach an input field(UIFloatField
 * or UINumericField) to it, if no external attachment is done to changes slider
 * value, then create slider using following constructor only.
 * public UISliderField(String label, boolean enabled,
 * double sliderMinValue, double sliderMaxValue, double initialValue,
 * UITextField textFieldAttached, int operand, int operation,
 * double incrementValue)
 *
 * If external attachment is also done to change slider value, then create
 * the slider using constructor which do not require calculations as follows,
 * public UISliderField(String label, boolean enabled,
 * int sliderMinValue, int sliderMaxValue, int initialValue,
 * UITextField textFieldAttached, int incrementValue)
 *
 * NOTE: At any point of time only one input field will be attached to a
 *       sliderbar.
 */

public class UISliderField extends UIConfigField implements ChangeListener,
                           UIComponentIfc, KeyListener {
  private static final String FILE = "UISliderField";
  private final JSlider sliderField;
  private final UITextField textFieldAttached;
  /**
   * Bounds in field units, set only by the double constructor; the int constructor leaves them 0.
   * createSlider reads them for the float labels, so they must be assigned before it runs.
   */
  private double minDoubleValue = 0;
  private double maxDoubleValue = 0;
  /**
   * 0 means no scaling; 1 and 2 select the conversions listed on the first constructor.
   */
  private int operator = 0;
  private int operand = 0;
  /**
   * Bounds, start and step in slider units, after scaling and truncation to int. The JSlider works
   * only in these units.
   */
  private final int sliderMinValue;
  private final int sliderMaxValue;
  private final int initialValue;
  private int increment = 1;
  private boolean isFloat = false;
  private String minLabel;
  private String maxLabel;
  /**
   * Governs an out-of-range setValue when a field is attached. When true, the slider is clamped
   * and the field reset to the bound. When false, the slider is left unchanged.
   */
  private boolean isAttachedTextFieldAdjustable = true;

  /**
   * Constuctor for creating Slider Field.
   * But for corresponding attached FloatTextField or NumericField should be creaed
   * @param label:- slider Label. If Label is specified correpording max & min values
   * of slider are displayed. If label is null, max & min values are displayed as default values.
   * for float sliders Min & Max valies are displayed as float & for Integer it is displayed as Integer
   * values.
   * @param minSliderValue:-Minimum value for the sliderField.
   * @param maxSliderValue:- Maximum value for the sliderField.
   * @param initialValue:- Initial value for the slider bar.
   * @param textFieldAttached: Input field attached. While creating a field pass
   * textFieldAttached as null, if not attached to any one.
   * @param operand:- Depicts value on which the slider operation is to be performed.
   * @param operator:- Type of operation to be performed on the slider.
   * Defined types:
   *   operator=1;//slider bar value = field value / operand, field value = slider bar value * operand
   *   operator=2;//slider bar value = field value * operand, field value = slider bar value / operand
   * @param incrementValue: Slider bar steps taken as the slide changes.
   */
  public UISliderField(String label, boolean enabled, double minSliderValue,
                       double maxSliderValue, double initialValue,
                       UITextField textFieldAttached, int operand,
                       int operator, double incrementValue) {
    super(label, enabled, false, false);
    this.textFieldAttached = textFieldAttached;
    this.minDoubleValue = minSliderValue;
    this.maxDoubleValue = maxSliderValue;
    this.operator = operator;
    this.operand = operand;
    /* check for the operator type */
    if (operator == 2) { /* multiplication operator used along with attached text field  */
      // Field value times operand, truncated. A min of 0.5 with operand 10 gives slider 5, and a
      // step of 0.25 gives 2.
      sliderMinValue = (int)(minSliderValue * operand);
      sliderMaxValue = (int)(maxSliderValue * operand);
      increment = (int)(incrementValue * operand);
      this.initialValue = (int)(initialValue * operand);
      // Marks the slider as driven by setValue(Double); setValue(Integer) is then refused.
      isFloat = true;
    }
    else if (operator == 1) { /* Division operator used along with attached text field  */
      // Field value divided by operand, truncated toward zero. 250 with operand 100 gives 2, so
      // the slider cannot reach 2.5, and a step smaller than the operand becomes 0.
      sliderMinValue = (int)(minSliderValue / operand);
      sliderMaxValue = (int)(maxSliderValue / operand);
      increment = (int)(incrementValue / operand);
      this.initialValue = (int)(initialValue / operand);
      isFloat = true;
    }
    else { /* User has not given operator */
      // No scaling: fractional parts are dropped and isFloat stays false, so only
      // setValue(Integer) and integer strings apply.
      sliderMinValue = (int)(minSliderValue);
      sliderMaxValue = (int)(maxSliderValue);
      increment = (int)(incrementValue);
      this.initialValue = (int)(initialValue);
    }
    // Must follow the scaling above, since createSlider reads isFloat and the double bounds to
    // build the labels.
    sliderField = createSlider(sliderMinValue, sliderMaxValue, increment,
                               this.initialValue, label);
    sliderField.setEnabled(enabled);
    // Listeners are added after the slider is built, so the initial value does not write to the
    // attached field.
    sliderField.addChangeListener(this);
    sliderField.addKeyListener(this);
  } /* UISliderField */

  /** This constuctor is used when UIFloatField or UINumericField attached to slider
    * needs to be changed from external attchment to change the value.
    * Here value is directly passed to slider to change it.
    *
    * @param label: slider bar label. Displays Corresponding Max & Min values.
    * @param enabled: is Field enabled
    * @param minSliderValue:-Minimum value for the sliderField.
    * @param maxSliderValue:- Maximum value for the sliderField.
    * @param initialValue:- Initial value for the slider bar.
    * @param textFieldAttached: Text field attached. While creating a field pass textFieldAttached
    *  as null, if not attached to any one.
    * @param incrementValue: Slider bar steps taken as the slide changes.
    */
  public UISliderField(String label, boolean enabled, int minSliderValue,
                       int maxSliderValue, int initialValue,
                       UITextField textFieldAttached, int incrementValue) {
    super(label, enabled, false, false);
    this.textFieldAttached = textFieldAttached;
    // Values are taken as slider units directly. Operator stays 0 and isFloat false, so the double
    // bounds stay 0 and the attached field shows the raw slider value.
    sliderMinValue = minSliderValue;
    sliderMaxValue = maxSliderValue;
    increment = incrementValue;
    this.initialValue = initialValue;
    sliderField = createSlider(sliderMinValue, sliderMaxValue, increment,
                               this.initialValue, label);
    sliderField.setEnabled(enabled);
    sliderField.addChangeListener(this);
    sliderField.addKeyListener(this);

  } /* UISliderField */


  /* It creates a new slider and sets up its min & max labels */
  private JSlider createSlider(int sliderMinValue, int sliderMaxValue,
                               int increment, int initialValue, String label) {
    SwdlLogger.debug(FILE, "Create Slider --> Max: " + sliderMaxValue + ", Min: " +
                   sliderMinValue + ", increment: " + increment +
                   ", initialValue: " + initialValue);

    // JSlider throws IllegalArgumentException when the initial value lies outside min..max, so the
    // scaled initial value must fall in the scaled range.
    JSlider slider = new JSlider(sliderMinValue, sliderMaxValue, initialValue);
    slider.setMinorTickSpacing(increment);
    // Dragging then stops only on tick marks spaced by the step.
    slider.setSnapToTicks(true);
    slider.setPaintTrack(true);

    minLabel = null;
    maxLabel = null;
    if (label != null) {
      // Lookup keys use the scaled slider bound, e.g. label Gain with min 0.5 and operand 10 gives
      // Gain_5.
      minLabel = label + "_" + sliderMinValue;
      maxLabel = label + "_" + sliderMaxValue;
      String minTranslated = Translator.defaultTranslate(3,
          minLabel);
      String maxTranslated = Translator.defaultTranslate(3,
          maxLabel);
      // A translation that returns the key unchanged counts as none, and the label falls back to
      // the number below.
      if (minTranslated.equals(minLabel)) {
        minLabel = null;
      } else {
        minLabel = minTranslated;
      }
      if (maxTranslated.equals(maxLabel)) {
        maxLabel = null;
      } else {
        maxLabel = maxTranslated;
      }
    }
    /* If no translated Min & Max labels were found then show Min & Max values */
    if (minLabel == null) {
      // Float sliders show the unscaled bound, e.g. 0.5 rather than 5.
      minLabel = isFloat ? Double.toString(minDoubleValue) : Integer.toString(sliderMinValue);
    }
    if (maxLabel == null) {
      maxLabel = isFloat ? Double.toString(maxDoubleValue) : Integer.toString(sliderMaxValue);
    }
    return slider;

  } /* createSlider */

  /** getComponent() needs tp be called before add the sliderfield on to
   * the panel.
   * @return Slider component
   */
  public Component getComponent() {
    return sliderField;
  }

  /**
   * @return slider minimum label
   */
  public String getMinLabel() {
    return minLabel;
  }

  /**
   * set min label for the slider. 
   * @param minLabel
   */
  public void setMinLabel(String minLabel) {
    // Only stores the text; the JSlider is not changed.
    this.minLabel = minLabel;
  }

  /**
   * @return slider maximum label
   */
  public String getMaxLabel() {
    return maxLabel;
  }
  
  /**
   * set max label for the slider
   * @param maxLabel
   */
  public void setMaxLabel(String maxLabel) {
    this.maxLabel = maxLabel;
  }

  // enables or disables the slider.
  public void setState(boolean newState) {
    sliderField.setEnabled(newState);
  } /* setState */

  // sets a Double value, also checks for textField.
  public void setValue(Double value) {
    // Only float sliders accept a double; integer sliders log the call and ignore it.
    if (isFloat) {
      // Unboxing, so a null value throws NullPointerException.
      double temp =  (double) value;
      // Field units to slider units as in the constructor, then truncated. 0.57 with operator 2
      // and operand 10 gives 5.
      if (operator == 2) {
         temp = (temp * operand);
      } else if (operator == 1) {
         temp = (temp / operand);
      }
      int newValue = (int) temp;
      boolean doSet = true;
      /* value not set when max & Min exceeds and when it is attached to another field. */
      if (newValue > sliderMaxValue) {
        if (textFieldAttached != null) {
          // Here the attached field must be a UIFloatField. It is reset to the unscaled maximum
          // and the slider is clamped.
          if (isAttachedTextFieldAdjustable) {
            ((UIFloatField) textFieldAttached).setValue(new Double(maxDoubleValue));
            newValue = sliderMaxValue;
          } else {
            // With a fixed attached field the out-of-range value is ignored and the slider keeps
            // its position.
            doSet = false;
          }
        } else {
          /* no input field is attached */
          newValue = sliderMaxValue;
        }
      } else if (newValue < sliderMinValue) {
        if (textFieldAttached != null) {
          if (isAttachedTextFieldAdjustable) {
            ((UIFloatField) textFieldAttached).setValue(new Double(minDoubleValue));
            newValue = sliderMinValue;
          } else {
            doSet = false;
          }
        } else {
          newValue = sliderMinValue;
        }
      }

      if (doSet) {
        // If the value differs, JSlider fires stateChanged, which rewrites the attached field's
        // text from the slider value, so any truncation shows up there.
        sliderField.setValue(newValue);
      }
    } else {
      SwdlLogger.error(FILE, "setValue called with a Double value on a integer slider!");
    }
  } /* setValue */


  public void setValue(Integer value) {
    if (isFloat) {
      SwdlLogger.error(FILE, "setValue called with integer value on a float slider!");
    } else {
      // Value is in slider units. Clamping follows the Double version, with the integer bound sent
      // to the field.
      int newValue = (int) value;
      boolean doSet = true;
      /* value not set when max & Min exceeds and when it is attached to another field. */
      if (newValue > sliderMaxValue) {
        if (textFieldAttached != null) {
          if (isAttachedTextFieldAdjustable) {
            textFieldAttached.setValue(new Integer(sliderMaxValue));
            newValue = sliderMaxValue;
          } else {
            doSet = false;
          }
        } else {
          /* no input field is attached */
          newValue = sliderMaxValue;
        }
      } else if (newValue < sliderMinValue) {
        if (textFieldAttached != null) {
          if (isAttachedTextFieldAdjustable) {
            textFieldAttached.setValue(new Integer(sliderMinValue));
            newValue = sliderMinValue;
          } else {
            doSet = false;
          }
        } else {
          newValue = sliderMinValue;
        }
      }

      if (doSet) {
        sliderField.setValue(newValue);
      }
    }
  } /* setValue */


  // parses the string as double for a float slider, else as int value.
  public void setValue(String value) {
    if (value != null) { // there is something to display
      if (isFloat) { // needs to parse the string with double
        try {
          double temp = Double.valueOf(value).doubleValue();
          setValue(new Double(temp));
        } catch(NumberFormatException ne) {
          SwdlLogger.error(FILE, "setValue - string cannot be parsed as a double!");
        }
      } else { // parses the string as integer.
        try {
          // Integer parsing rejects text like 2.5; the error is logged and the slider keeps its
          // value.
          int temp = Integer.valueOf(value).intValue();
          setValue(new Integer(temp));
        } catch(NumberFormatException ne) {
          SwdlLogger.error(FILE, "setValue - string cannot be parsed as an integer!");
        }
      }
    } else { // set value to be the minimum
      // null resets the slider to the minimum, then sets the attached field's value explicitly,
      // because setValue only calls the field's setValue when clamping.
      if (isFloat) {
        Double doubleValue = new Double(minDoubleValue);
        this.setValue(doubleValue);
        if (textFieldAttached != null) {
          ((UIFloatField)textFieldAttached).setValue(doubleValue);
        }
      } else { // for the case of the integer slider
        Integer integerValue = new Integer(sliderMinValue);
        this.setValue(integerValue);
        if (textFieldAttached != null) {
          textFieldAttached.setValue(integerValue);
        }
      }
    }
  } /* setValue */


  // passes the focus lost on to the attached text field.
  public void fieldFocusLost() {
    if (textFieldAttached != null) {
      textFieldAttached.fieldFocusLost();
    }
  }

  // implementation of the event handler method.
  public void stateChanged(ChangeEvent e) {
    // Runs on every slider change, including while dragging, and overwrites the attached field's
    // text. It inverts the constructor scaling: slider 5 with operator 2 and operand 10 shows 0.5;
    // with operator 1 and operand 100 it shows 500.0.
    if (textFieldAttached != null) {
      if (operator == 2) {
        String value = Double.toString((double)sliderField.getValue() / operand);
        ((JTextField)textFieldAttached.getComponent()).setText(value);
      } else if (operator == 1) {
        String value = Double.toString((sliderField.getValue()) * operand);
        ((JTextField)textFieldAttached.getComponent()).setText(value);
      } else {
        // Unscaled sliders show an integer string, e.g. 7.
        String value = Integer.toString(sliderField.getValue());
        ((JTextField)textFieldAttached.getComponent()).setText(value);
      }
    }
  } /* stateChanged */


  //method to get the scaled value of the slider
  public String getScaledValue() {
    String value;
    // Same conversion as stateChanged, for callers that need the value without an attached field.
    if (operator == 2) {
      value = Double.toString((double)sliderField.getValue() / operand);
    } else if (operator == 1) {
      value = Double.toString((sliderField.getValue()) * operand);
    } else {
      value = Integer.toString(sliderField.getValue());
    }
    return value;
  }


  // sets external text field adjustable or not
  public void setAttachedTextFieldAdjustable(boolean isAdjustable) {
    isAttachedTextFieldAdjustable = isAdjustable;
  } /* setAttachedTextFieldAdjustable */

  // get info about attached text field adjustable or not
  public boolean getAttachedTextFieldAdjustable() {
    return isAttachedTextFieldAdjustable;
  } /* getAttachedTextFieldAdjustable */


  public void keyPressed(KeyEvent e) {
    // Enter on the slider commits the attached field as a focus loss would.
    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
      fieldFocusLost();
    }
  } /* keyPressed */

  public void keyReleased(KeyEvent e) { }

  public void keyTyped(KeyEvent e) { }

}
