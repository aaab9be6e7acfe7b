package swdl.TreeTableGUI;

import java.awt.Color;

/**
 * Enum to store the possible statuses in the 
 * communication table
 */
public enum CommunicationStatus {

    /**
     * Callers compare status strings by prefix or equality, so these labels matter beyond display.
     * UNSUPPORTED shows "Disabled", while DISABLED shows "---".
     */
    PENDING("Pending...", Color.BLACK),
    SUCCESS("Success", Color.green.darker()),
    WARNING("Warning", Color.orange.darker()),
    FAIL("Fail", Color.red),
    UNSUPPORTED("Disabled", Color.BLACK),
    CRITICAL("Critical", Color.RED),
    DISABLED("---", Color.gray);

    private String value;
    private Color textColor; 
	
    CommunicationStatus(String value, Color textColor) {
        this.value = value;
        this.textColor = textColor;
    }

    /**
     * @return The string value associated with the status
     */
    public String getStatus() {
        return value;
    }

    /**
     * @return The text colour associated with the status
     */
    public Color getTextColor() {
        return textColor;
    }

    /**
     * Returns the label, so string concatenation and startsWith checks see the label, not the
     * constant name.
     */
    @Override
    public String toString() {
        return value;
    }
}
