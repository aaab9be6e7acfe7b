/*
 * Static helpers that show blocking Swing message and Yes/No boxes through JOptionPane, and build
 * an about box from an icon, translated labels and a legal notice. The question, confirm and error
 * methods use a hidden shared JFrame as owner when none is given. Owner arguments are cast to
 * Component, or to Frame for the about box, so each must be one of these or null.
 * createProgressDialog returns a new plain Object, and the two update methods have empty bodies.
 * main sets a look and feel and opens the about box with fixed sample values.
 */
package pnm.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

import pnm.util.Translator;

public class UIDialog {
    /**
     * Owner used in place of a null frame by the question, confirm and error dialogs; it is
     * created once when the class loads and is never shown.
     */
    private static final Object fakeParent = new JFrame();

    public UIDialog() {}

    /**
     * Returns true only for Yes: showConfirmDialog gives YES_OPTION (0) for Yes, 1 for No and -1
     * when the box is closed, so closing it counts as No. The call blocks the caller until the box
     * is answered.
     */
    public static boolean showQuestionDialog(Object frame, String title)
    { int i = 0;
      if(frame == null) 
        frame = fakeParent;
      // show dialog box and return true if the user selects Yes and false if the user selects No
      return (JOptionPane.showConfirmDialog((Component)frame, title, "Question?", JOptionPane.YES_NO_OPTION) == 0);
    }

    /**
     * Works like showQuestionDialog, with "Confirm Operation." in the title bar instead.
     */
    public static boolean showConfirmDialog(Object frame, String title)
    { int i = 0;
       if(frame == null) 
        frame = fakeParent;
       // show dialog box and return true if the user selects Yes and false if the user selects No
       return (JOptionPane.showConfirmDialog((Component)frame, title, "Confirm Operation.", JOptionPane.YES_NO_OPTION) == 0);
    }

    /**
     * The message text is the title argument; frame is passed to JOptionPane unchanged, so null
     * leaves the choice of owner to JOptionPane.
     */
    public static void showInfoDialog(Object frame, String productName, String title, boolean forTerminal)
    { if(!forTerminal)
      { JOptionPane.showMessageDialog((Component)frame, title, "Information", JOptionPane.INFORMATION_MESSAGE);}
      else
      { JOptionPane.showMessageDialog((Component)frame, title, "Information", JOptionPane.INFORMATION_MESSAGE);}
    }

    /**
     * The same steps as showInfoDialog, with a warning icon; a null frame also goes to JOptionPane
     * unchanged.
     */
    public static void showWarningDialog(Object frame, String title, boolean forTerminal)
    { if(!forTerminal)
      { JOptionPane.showMessageDialog((Component)frame, title, "Warning", JOptionPane.WARNING_MESSAGE);	}
      else
      { JOptionPane.showMessageDialog((Component)frame, title, "Warning", JOptionPane.WARNING_MESSAGE);}
    }

    /**
     * A null frame is replaced by fakeParent before the blocking error box is shown.
     */
    public static void showErrorDialog(Object frame, String title, boolean forTerminal)
    { if(frame == null) 
       frame = fakeParent;
      if(!forTerminal)
      { JOptionPane.showMessageDialog((Component)frame, title, "Error", JOptionPane.ERROR_MESSAGE);	}
      else
      { JOptionPane.showMessageDialog((Component)frame, title, "Error", JOptionPane.ERROR_MESSAGE);}
    }

    public static Object createProgressDialog(Object owner, String title, String text)
    { return new Object();
    }

    public static void updateProgressDialogPercentage(Object dialog, int percentage)
    {
    }

    public static void updateProgressDialogMessage(Object dialog, String message)
    {
    }

    /**
     * The fourth argument of this JDialog constructor is the modal flag, so showDate decides
     * whether setVisible at the end blocks until OK is pressed; icon is the image name passed to
     * ImageFactory.
     */
    public static void showAboutDialog(Object owner, String Title, String Date, String Version, String productName, String icon, boolean showDate)
    {
        final JDialog aboutDialog = new JDialog((Frame) owner, Translator.defaultTranslate( 0,
                                                       "about")
                                                       + " " + Title,
                                                       showDate);
        // product icon, obtained from ImageFactory
        ImageIcon result = ImageFactory.getImage(icon);

        // company logo
        JLabel motoLogo = new JLabel(UIConstants.MOTOROLA_LOGO, JLabel.CENTER);

        // title, date, OK button
        JPanel titlePanel = new JPanel();
        // Two equal rows: product name on top, date below.
        titlePanel.setLayout(new GridLayout(2,1));
        final JLabel nameLine = new JLabel(" " + Title + " ", JLabel.LEFT);
        // The name is drawn at twice the default label size; for example, 12 pt becomes 24 pt.
        nameLine.setFont(new Font(nameLine.getFont().getName(),
                                  Font.PLAIN,
                                  2*nameLine.getFont().getSize()));
        final JLabel date = new JLabel(" " + Date + " ", JLabel.LEFT);
        // The date is four points larger than the default; for example, 12 pt becomes 16 pt.
        date.setFont(new Font(date.getFont().getName(),
                              Font.PLAIN,
                              4+date.getFont().getSize()));
        titlePanel.add(nameLine);
        titlePanel.add(date);

        // OK button
        JPanel okPanel = new JPanel();
        JButton okButton = new JButton(Translator.defaultTranslate( 0,
                                                                    "ok"));
        okButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Disposing releases the dialog and, when it is modal, lets setVisible return
                    // to the caller.
                    aboutDialog.dispose();
                }
            });
        okPanel.add(okButton);

        // title, date, OK button panel
        JPanel panel2 = new JPanel();
        // The text block fills the centre, and OK sits on the right edge.
        panel2.setLayout(new BorderLayout());
        panel2.add(titlePanel, BorderLayout.CENTER);
        panel2.add(okPanel, BorderLayout.EAST);

        // Copyrights panel
        JPanel copyrightPanel = new JPanel();
        // Three rows are always reserved; the third holds productName only when it is non-null and
        // non-empty, and otherwise stays blank.
        copyrightPanel.setLayout(new GridLayout(3,1));
        copyrightPanel.add(new JLabel(" " + Translator.defaultTranslate( 0,
                                                                         "copyright")
                                                                         + ": " + Version+ " "+
                                                                         "Northwind Devices Corp. ",
                                                                         JLabel.LEFT));
        copyrightPanel.add(new JLabel(
                               " " + Translator.defaultTranslate( 0,
                               "all rights") + " ",
                               JLabel.LEFT));
        if( (productName!=null) && !productName.equals("") )
        {
            copyrightPanel.add(
                new JLabel(" " + productName, JLabel.LEFT));
        }

        // add panels to top panel
        Box topPanel = new Box(BoxLayout.Y_AXIS);
        topPanel.add(panel2);
        topPanel.add(copyrightPanel);

        // add top panel with left panel to upper panel
        JPanel upperPanel = new JPanel();
        // The icon is scaled so its width equals the text column's preferred height, and -1 keeps
        // its aspect ratio; for example, a 150 px tall column and a 300×200 image give a 150×100
        // icon. topPanel must be filled first, because its preferred size comes from its children.
        int leftWidth = topPanel.getPreferredSize().height;
        ImageIcon leftIcon = new ImageIcon(
            result.getImage().getScaledInstance(
                leftWidth,
                -1,
                Image.SCALE_SMOOTH));
        final JLabel leftLabel = new JLabel(leftIcon, JLabel.CENTER);
        // JPanel's default FlowLayout places the icon to the left of the text column.
        upperPanel.add(leftLabel);
        upperPanel.add(topPanel);

        // legal warning
        JPanel warningPanel = new JPanel();
        warningPanel.setBorder(new EtchedBorder());
        JTextArea warningLabel = new JTextArea(Translator.defaultTranslate( 0,
                                                                            "legal warning"));
        // Disabling keeps the notice read-only; the next two lines reset its text and background
        // to normal text colours so it does not look greyed out.
        warningLabel.setEnabled(false);
        warningLabel.setDisabledTextColor(SystemColor.textText);
        warningLabel.setBackground(SystemColor.text);
        // This borrows the default label font so the notice matches the other labels rather than
        // the text area's own font.
        warningLabel.setFont(
            new Font(leftLabel.getFont().getName(), 
                         Font.PLAIN, 
                         leftLabel.getFont().getSize()));
        warningPanel.add(warningLabel);

        // add it all together
        JPanel transitPanel = new JPanel();
        transitPanel.setLayout(new BorderLayout());
        // North holds the icon and texts, the centre holds the legal notice, and south holds the
        // logo image from UIConstants.
        transitPanel.add(upperPanel, BorderLayout.NORTH);
        transitPanel.add(warningPanel, BorderLayout.CENTER);
        transitPanel.add(motoLogo, BorderLayout.SOUTH);

        aboutDialog.getContentPane().add(transitPanel);
        aboutDialog.setResizable(false);
        // pack must run before setLocation, since getSize reports the laid-out size only after
        // packing.
        aboutDialog.pack();
        // Centres the dialog; for example, with SCREEN_WIDTH 1024 and a dialog 400 wide, x = 512 -
        // 200 = 312.
        aboutDialog.setLocation(
            (UIConstants.SCREEN_WIDTH/2)-(aboutDialog.getSize().width/2),
            (UIConstants.SCREEN_HEIGHT/2)-(aboutDialog.getSize().height/2));
         aboutDialog.setVisible(true);
        
    }
    
    public static void main(String[] args)
    {
        // On an OS name containing "win" the system look and feel is used, otherwise a fixed
        // look-and-feel class. Any exception is swallowed, which leaves the current look and feel
        // in place.
        try
        {
            // Set System L&F
            if(System.getProperty("os.name").toLowerCase().indexOf("win")>=0)
                UIManager.setLookAndFeel(
                    UIManager.getSystemLookAndFeelClassName());
            else
                UIManager.setLookAndFeel(
                    "com.sun.java.swing.plaf.motif.MotifLookAndFeel");
        }
        catch(Exception e){}
        
        // A null owner is accepted by JDialog, and true makes the box modal.
        UIDialog.showAboutDialog( null, "Saturn Config", "1999 - 2000", "R01.01.00", "Saturn Config is a trademark of Northwind Devices Corp." , "saturn.gif", true);
        
        
    }

}
