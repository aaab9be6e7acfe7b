/*
 * Builds a status bar panel with a left message label that takes all extra width and, only when
 * constructed with true, a fixed-width mode label at the right. update and updateMode pad text
 * with a space on each side, and getMessage and getMode trim it off again. main shows both kinds
 * of bar in one frame and changes their text at one-second intervals.
 */
package pnm.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

import swdl.Util.SwdlLogger;

/**
 * UIStatusBar is an implementation of a status message bar, with
 * the messages defined by a string.  It also allows for a mode to
 * be defined for display right justified in the status bar and it
 * has a fixed size defined by MODE_LABEL_LENGTH.
 */

public class UIStatusBar extends JPanel {

  /**
   * Tag passed to SwdlLogger for errors from this class.
   */
  public static final String FILE = "UIWindow";
  private final JLabel messageLabel;
  /**
   * Stays null unless the constructor gets true; getMode and updateMode check for this.
   */
  private JLabel modeLabel;
  private static final int MODE_LABEL_LENGTH = 75;  

  public UIStatusBar() {
    // The default bar has no mode area.
    this(false);
  }

  public UIStatusBar(boolean readTransaction) {
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    setLayout(layout);
    // Placeholder spaces give the label a text-line height before the first update.
    messageLabel = new JLabel("        ", JLabel.LEFT);
    messageLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
    // Weight 1.0 gives the message label all extra width; the mode label's 0.0 keeps it at its
    // preferred width.
    constraints.weightx = 1.0;
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.WEST;
    layout.setConstraints(messageLabel, constraints);
    add(messageLabel);
    if (readTransaction) {
      modeLabel = new JLabel(" ", JLabel.LEFT);
      modeLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
      modeLabel.setPreferredSize(new Dimension(MODE_LABEL_LENGTH, 0));
      // The same constraints object is reused; setConstraints stores a copy, so these changes do
      // not affect messageLabel.
      constraints.weightx = 0.0;
      constraints.gridx = 1;
      constraints.gridy = 0;
      constraints.fill = GridBagConstraints.VERTICAL;
      constraints.anchor = GridBagConstraints.EAST;
      constraints.anchor = GridBagConstraints.EAST;
      layout.setConstraints(modeLabel, constraints);
      add(modeLabel);
    }
  }

  public void update(String newMessage) {
    // The padding is removed by getMessage, so update("x") then getMessage() returns "x".
    messageLabel.setText(" " + newMessage + " ");
  }

  public String getMessage() {
    return messageLabel.getText().trim();
  }

  public String getMode(String message) {
    String imode = null;
    if (modeLabel != null) {
      imode =  modeLabel.getText().trim();

    }
    return imode;
  }

  public void updateMode(String mode) {
    if (modeLabel != null) {
      modeLabel.setText(" " + mode + " ");
    } else {
      // Logs instead of throwing when the bar was built without a mode area.
      SwdlLogger.error(FILE, "updateMode called without a mode area defined.");
    }
  }

  public static void main(String[] args) {
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch(Exception e) {
      SwdlLogger.error(FILE, "Error loading look and feel: "+e);
    }

    UIStatusBar statusBar = new UIStatusBar();
    UIStatusBar modeStatusBar = new UIStatusBar(true);
    statusBar.update("message from one.");
    modeStatusBar.update("message from two.");
    modeStatusBar.updateMode("update all");

    JFrame frame = new JFrame();
    frame.getContentPane().add(statusBar, "North");
    frame.getContentPane().add(modeStatusBar, "South");
    frame.pack();
    // Called after pack, so it replaces the packed size with 500 by 100.
    frame.setSize(new Dimension(500,  100));
    frame.setVisible(true);

    try {
      new Thread();
      // Pauses one second so each change can be seen.
      Thread.sleep(1000);
    }
    catch (Exception e) {
    }

    modeStatusBar.updateMode("new");

    try {
      new Thread();
      Thread.sleep(1000);
    }
    catch (Exception e) {
    }

    modeStatusBar.update("New Message 2");
    statusBar.update("New Message 1");

    try {
      new Thread();
      Thread.sleep(1000);
    }
    catch (Exception e) {
    }

    modeStatusBar.updateMode("here is some long text.");
  }
}
