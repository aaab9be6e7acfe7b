package swdl.Gui;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A labelled, read-only field showing the version the user chose in a version or configuration
 * file window (see the browse events). Besides the version text it keeps the chosen entry's
 * version index, fileset type and location id, which an install needs; 0 when not known.
 */
public class SwdlVersionField extends JPanel
{
    private static final long serialVersionUID = -2807352874364420116L;

    private final JTextField versionText = new JTextField(14);
    private int verIndex;
    private int fileSetType;
    private int locationID;

    public SwdlVersionField(String label)
    {
        super(new FlowLayout(FlowLayout.LEFT, 3, 0));
        versionText.setEditable(false);
        add(new JLabel(label));
        add(versionText);
    }

    /**
     * Shows a version chosen in a version window, with the entry's details.
     */
    public void setValue(Integer verIndex, String version, Integer fileSetType, Integer locationID)
    {
        versionText.setText(version);
        this.verIndex = verIndex.intValue();
        this.fileSetType = fileSetType.intValue();
        this.locationID = locationID.intValue();
    }

    /**
     * Shows a version chosen by its text alone (from a configuration file); the entry details are
     * cleared.
     */
    public void setValue(String version)
    {
        setValue(0, version, 0, 0);
    }

    /** Clears the field. */
    public void reset()
    {
        setValue(0, "", 0, 0);
    }

    public String getVersionString()
    {
        return versionText.getText();
    }

    public int getVerIndex()
    {
        return verIndex;
    }

    public int getFileSetType()
    {
        return fileSetType;
    }

    public int getLocationID()
    {
        return locationID;
    }
}
