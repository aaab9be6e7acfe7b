package pnm.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextArea;

import pnm.util.OperationHandlerIfc;

import swdl.Util.SwdlLogger;

/**
 * A UITextArea is a scrollable text variable length area that contains a string value.
 * This class contains the constructor and methods to create and manage text areas.
 */

public class UITextArea extends UIConfigField implements KeyListener {
  private static final String FILE = "UITextArea";
  private static final int COLUMNS = 10;
  protected final JTextArea textArea;
  protected String validValue = null;
  private String oldValue = null; // to log the old value
  private int oldCaretPosition;
  private final int maxLength; // the maximum number of characters for this field
  /**
   * Characters rejected by isValidChar, both when typed and when found in the text after a key
   * release.
   */
  private final String disallowedChars = "|@_\"?'%*"; // these are not allowed chars

  /**
   * creates the instance of this class passing the following parameters:
   * @param name is the name of the text area
   * @param enabled: a boolean indicator to identify if the text area is ENABLED
   * @param required: a boolean indicator to identify if the field is REQUIRED
   * @param persistent: a boolean indicator to identify if the field is PERSISTENT
   * @param value : is the value of the text area
   * @param maxLength of the text area
   * It also sets the text of the mesage itself, the word wrap and adds the
   * KeyListener if validation is needed
   */

  public UITextArea(String name, boolean enabled,
                    boolean required, boolean persistent, String value, int maxLength) {
    super(name, enabled, required, persistent);

    this.maxLength = maxLength;
    // create the text area
    textArea = new JTextArea(3, COLUMNS);
    // gets the font name property from the system properties
    String fontName = System.getProperty("pnm.config.font");
    // The font applies only when the system property pnm.config.font is set; its size is fixed at
    // 14.
    if (fontName != null) { // check if you have the font name system property
      // set that font for all text areas
      textArea.setFont(new Font(fontName, Font.PLAIN, 14));
    }
    // set the text word wrap
    textArea.setLineWrap(true);
    // set the wrap style
    textArea.setWrapStyleWord(true);
    // set margins
    textArea.setMargin(new Insets(0, 5, 0, 0));
    // set the color
    textArea.setDisabledTextColor(Color.black);
    setState(enabled);
    // Without doValidation no key listener is added, so neither the character filter nor maxLength
    // is enforced.
    if (doValidation) {
      textArea.addKeyListener(this);
    }
    // Also sets validValue, so the initial value is not reported as a change on the first focus
    // loss.
    setValue(value);
  } /* UITextArea */

  /**
   * return the text area
   */

  public Component getComponent() {
    return textArea;
  }  /* getComponent */

  /**
   * get the value of the text area
   * return the trimmed text of the value and trims the leading and trailing whitespace.
   * set value null if string is empty.
   */
  public Object getValue() {
    String value;
    String text = textArea.getText();
    // Empty text gives null, but whitespace-only text gives an empty string. fieldFocusLost trims
    // first, so after a focus loss only null is seen.
    if (text.length() == 0) {
      value = null;
    } else {
       value = text.trim(); 
    }
    return value;
  } /* getValue */


  /**
   * set the state of the text area as enabled or not enabled
   */
  public void setState(boolean state) {
    textArea.setEnabled(state);
    textArea.setBackground(state ? Color.white : Color.lightGray);
  } /*setState */

  /**
   * es notificación cuando cambia de valor y actualiza el área de texto
   */
  public void fieldFocusLost() {
    // check to see what has been set in the text area
    // and eliminate white space at beginning and at the end
    String value = textArea.getText().trim();

    // put the text area back in the text area component
    textArea.setText(value);

    // set the  text area caret position to the end of the text
    textArea.setCaretPosition(value.length());
    super.fieldFocusLost();

    // get the new value of the text area
    value = (String)getValue();

    // check if there was any change in the value
    if ((validValue == null && value != null)
        || (validValue != null && value == null)
        || (validValue != null && !(validValue.equals(value)))
       ) {
      // Reached only when the trimmed value differs from validValue, with two nulls counted as
      // equal. The operation handler is told before generateValueChanged fires.
      validValue = value;
      if (operationHandler != null) {
        ((OperationHandlerIfc) operationHandler).operationSelected("valuechange",
            applicationInterface);
      }
      generateValueChanged(validValue);
    } /* block that does notification on valuechange */
  } /* fieldFocusLost */


  /**
   * clears the string contents of the text area
   */
  public void clear() {
    textArea.setText("");
    textArea.setCaretPosition(0);
    // Resets validValue without notifying, so a later focus loss on empty text reports no change.
    validValue = null;
  }/* clear */

  

  /**
   * set the valure of an object in the text area, cast object as a string
   *
   */
public void setValue(Object object) {
    // Any non-String argument fails the cast.
    setValue((String)object);
  }  /*setValue */

  /**
   * set the String value in the text area
   * it also sets the new valour value for the text area
   */
  public void setValue(String value) {
    if (value == null) {
      value = "";
      validValue = null;   // indicates no valid value to be sent
    } else {
      // Stored untrimmed: after setValue(" a"), a focus loss trims to "a", which differs and is
      // reported as a change.
      validValue = value;
    }
    textArea.setText(value);
    textArea.setCaretPosition(value.length());
  }/* setValue */


  /****************************************************************/
  /*                     the KeyListener methods                  */
  /****************************************************************/


  /**
   * gets notificaation that a key is pressed, it updates the old caret position
   */
  public void keyPressed(KeyEvent e) {
    // keep track of the previous value of the string
    oldValue = textArea.getText();
    // get the old caret position
    oldCaretPosition = textArea.getCaretPosition();
  } /* keyPressed */

  /**
   * gets notificaation that a key has been typed
   */
  public void keyTyped(KeyEvent e) {
    // get the typed character
    char thisChar = e.getKeyChar();
    // A printable character is refused if it is disallowed or the caret is already at maxLength,
    // e.g. maxLength 5 and caret 5 gives 6 > 5. Control characters such as backspace always pass.
    // The caret, not the text length, is checked, so an insertion into a full area passes here and
    // is caught in keyReleased.
    SwdlLogger.debug(FILE, "Get Called");
    SwdlLogger.debug(FILE, "The typed char is: " + thisChar);
    // if the chars is not a valid one or it is beyond th max number of chars
    if (!Character.isISOControl(thisChar) && !isValidChar(thisChar)
        || !Character.isISOControl(thisChar) &&
        oldCaretPosition + 1 > maxLength) {
      // then it's not valid
      SwdlLogger.warn(FILE, "Invalid character entered (typed) " + thisChar);
      // indicate that this was not a valid char
      e.consume();
      c_toolkit.beep();
    }
  } /* keyTyped */

  /**
   * gets a notification if the key has been relased and peorform validations for maxLength
   * and for unicode detection
   */
  public void keyReleased(KeyEvent e) {
    // get the current value
    String thisString = textArea.getText();
    // test is the value has changed
    if (!thisString.equals(oldValue) && thisString.length() > 0) {
      // if there is a warning and does not support unicode fields
      if (isUTF8Value(thisString) && !isUnicodeStringField(field_type)) {
        // Reached only when the text changed and is non-empty, so emptying the area is never
        // reverted. It also covers text keyTyped did not filter, such as pasted text. clear()
        // empties the area before the earlier text is restored; validValue is kept.
        PnmDialog.warning(windowId, 
                          "This field does not support Unicode");
        c_toolkit.beep();
        String keptValue = validValue;
        clear();
        validValue = keptValue;
        // return the old value of the text area
        textArea.setText(oldValue);
        textArea.setCaretPosition(oldCaretPosition);
        return;
      } /* if-else unicode field and value */
      // if the length of the string does not exceed the maxLength
      if (thisString.length() <= maxLength) {
        // go through the string looking for non valid chars
        for (int i = 0; i < thisString.length(); i++) {
          // if there is an invalid char in the string
          if (!isValidChar(thisString.charAt(i))) {
            // then indicate that this is not a valid string
            SwdlLogger.warn(FILE, "Invalid character entered (released) " + thisString.charAt(i));
            // One disallowed character anywhere reverts the whole edit to the text and caret saved
            // in keyPressed.
            c_toolkit.beep();
            // return the old string
            textArea.setText(oldValue);
            // return to the old caret position
            textArea.setCaretPosition(oldCaretPosition);
            return;
          } /* if is not a valid character */
        } /* for iterate over all chars in string */
        // this was a valid string entered
      } else {
        // indicate that this was not a valid string
        SwdlLogger.warn(FILE, "Invalid string entered (released) " + thisString);
        // Text over maxLength is reverted, e.g. pasting 8 characters into an area with maxLength
        // 5.
        c_toolkit.beep();
        // return the old string
        textArea.setText(oldValue);
        // return to the old caret position
        textArea.setCaretPosition(oldCaretPosition);
      } /* else string is longer than max size */
    } /* if string is different from oldvalue and not zero lenght */
  } /* keyReleased */

  /**
   * validates the a single content charactes
   */
  protected boolean isValidChar(char theChar) {
    // if there you've found an invalid char in the string
    if (disallowedChars.indexOf(theChar) >= 0) {
      return false;
    }
    return true;
  } /* isValidChar */

  /**
   * validates the a string, it should override to create specific validation
   */
  protected boolean isValidString(String theString) {
    return true;
  } /* isValidString */

}
