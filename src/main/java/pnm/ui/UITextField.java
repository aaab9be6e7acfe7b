package pnm.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

import pnm.util.OperationHandlerIfc;
import pnm.util.Translator;

import swdl.Util.SwdlLogger;

/**
 * A one-line text field with a label. Typed characters are checked with isValidChar and the
 * whole text with isValidString (subclasses such as UIIntField decide both); text that fails is
 * put back as it was. When the focus leaves with a changed value, a value-changed event goes to
 * the callback object.
 */
public class UITextField extends UIConfigField implements KeyListener
{
    private static final String FILE = "UITextField";
    private static final int COLUMNS = 10;

    protected final JTextField textField;

    /** The last value accepted (and reported); null when there is none. */
    protected String validValue = null;

    private final int helpCategory;
    private String oldValue = "";
    private int oldCaretPosition;

    /**
     * @param name                label text
     * @param acquisitionMode     true: the user can type into the field
     * @param canUseDefaultValue  true: typed text is checked as it is typed
     * @param changeableField     true: the label shows the field's indicator
     * @param textKey             the initial text
     * @param helpCategory        translator category of the field's help text
     */
    public UITextField(String name, boolean acquisitionMode, boolean canUseDefaultValue, boolean changeableField,
            String textKey, int helpCategory)
    {
        super(name, acquisitionMode, canUseDefaultValue, changeableField);
        this.helpCategory = helpCategory;
        textField = new JTextField(COLUMNS);
        String fontName = System.getProperty("pnm.config.font");
        if (fontName != null)
        {
            textField.setFont(new Font(fontName, Font.PLAIN, 14));
        }
        textField.setDisabledTextColor(Color.black);
        setState(acquisitionMode);
        if (doValidation)
        {
            textField.addKeyListener(this);
        }
        setValue(textKey);
    }

    /** The label's tool-tip, translated with this field's help category. */
    @Override
    public void setHelpText(String helpText)
    {
        Component label = getLabel();
        if (label != null)
        {
            ((UILabel) label).setToolTipText(Translator.defaultTranslate(helpCategory, helpText));
        }
    }

    @Override
    public Component getComponent()
    {
        return textField;
    }

    /** @return the trimmed text, or null when the field is empty */
    @Override
    public Object getValue()
    {
        String text = textField.getText().trim();
        return (text.length() == 0) ? null : text;
    }

    @Override
    public void setState(boolean state)
    {
        textField.setEnabled(state);
        textField.setBackground(state ? Color.white : Color.lightGray);
    }

    @Override
    public void setValue(String value)
    {
        validValue = (value == null || value.length() == 0) ? null : value;
        textField.setText(value == null ? "" : value);
    }

    @Override
    public void setValue(Object value)
    {
        setValue(value == null ? null : value.toString());
    }

    @Override
    public void setValue(Integer value)
    {
        setValue(value == null ? null : value.toString());
    }

    @Override
    public void clear()
    {
        textField.setText("");
        validValue = null;
    }

    /**
     * Checks the text when the focus leaves: invalid text is replaced by the last valid value; a
     * changed value is reported to the operation handler and the callback object.
     */
    @Override
    public void fieldFocusLost()
    {
        super.fieldFocusLost();
        String text = textField.getText().trim();
        if (text.length() > 0 && !isValidString(text))
        {
            SwdlLogger.warn(FILE, "Invalid value " + text + ", restored " + validValue);
            textField.setText(validValue == null ? "" : validValue);
            return;
        }
        textField.setText(text);
        String value = (String) getValue();
        boolean changed = (value == null) ? (validValue != null) : !value.equals(validValue);
        if (changed || forceValueChanged)
        {
            forceValueChanged = false;
            validValue = value;
            if (operationHandler != null)
            {
                ((OperationHandlerIfc) operationHandler).operationSelected("valuechange", applicationInterface);
            }
            generateValueChanged(validValue);
        }
    }

    /** @return true when c may be typed; any character by default */
    public boolean isValidChar(char c)
    {
        return true;
    }

    /** @return true when the whole text is acceptable; any text by default */
    public boolean isValidString(String string)
    {
        return true;
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
        oldValue = textField.getText();
        oldCaretPosition = textField.getCaretPosition();
    }

    @Override
    public void keyTyped(KeyEvent e)
    {
        char c = e.getKeyChar();
        if (!Character.isISOControl(c) && !isValidChar(c))
        {
            SwdlLogger.warn(FILE, "Invalid character typed: " + c);
            e.consume();
            c_toolkit.beep();
        }
    }

    @Override
    public void keyReleased(KeyEvent e)
    {
        String text = textField.getText();
        if (text.equals(oldValue) || text.length() == 0)
        {
            return;
        }
        boolean valid = isValidString(text);
        for (int i = 0; valid && i < text.length(); i++)
        {
            valid = isValidChar(text.charAt(i));
        }
        if (!valid)
        {
            SwdlLogger.warn(FILE, "Invalid text entered: " + text);
            c_toolkit.beep();
            textField.setText(oldValue);
            textField.setCaretPosition(Math.min(oldCaretPosition, oldValue.length()));
        }
    }
}
