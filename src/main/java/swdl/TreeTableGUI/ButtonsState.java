package swdl.TreeTableGUI;

import java.util.Vector;

/**
 * What the validation of a site allows on its tab: whether Start Operation may be used, the
 * messages for the message box (one per line; lines with "WARNING" are warnings, the others
 * errors), the option offered as a button (removal of invalid subsites) or as a check box (the
 * restriction override), and the invalid subsites. Null members leave the tab unchanged.
 */
public class ButtonsState
{
    private final Boolean startOperation;
    private final String displayMessage;
    private final String optionButton;
    private final String optionCheckbox;
    private final Vector<Integer> invalidSubsites;

    public ButtonsState(Boolean startOperation, String displayMessage, String optionButton, String optionCheckbox,
            Vector<Integer> invalidSubsites)
    {
        this.startOperation = startOperation;
        this.displayMessage = displayMessage;
        this.optionButton = optionButton;
        this.optionCheckbox = optionCheckbox;
        this.invalidSubsites = invalidSubsites;
    }

    public Boolean getStartOperation()
    {
        return startOperation;
    }

    public String getDisplayMessage()
    {
        return displayMessage;
    }

    public String getOptionButton()
    {
        return optionButton;
    }

    public String getOptionCheckbox()
    {
        return optionCheckbox;
    }

    public Vector<Integer> getInvalidSubsites()
    {
        return invalidSubsites;
    }
}
