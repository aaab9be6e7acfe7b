/*
 * Static helpers that show translated option-pane dialogs and an About box. Each helper passes its
 * message and title text through Translator with category 0 and casts rootWindow to an AWT
 * Component or Frame, so passing any other object type throws ClassCastException. The class keeps
 * no state between calls. The confirm, info, warning and error helpers block the caller until the
 * user dismisses the dialog.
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import pnm.config.misc.Constants;
import pnm.util.Translator;

/* Provides some common dialog boxes.
 */
public class PnmDialog implements Constants
{
    private static final String FILE = "PnmDialog";
    
    public static boolean confirm( Object rootWindow, String message) 
    { 
        // The dialog offers OK and Cancel only; Swing reports OK with the same value as
        // YES_OPTION, so OK yields true, while Cancel or closing the window yields false.
        int result = JOptionPane.showConfirmDialog((Component)rootWindow, 
                                                    Translator.defaultTranslate(0, message), 
                                                    Translator.defaultTranslate(0, "Confirmation"),
                                                    JOptionPane.OK_CANCEL_OPTION);
        return (result == JOptionPane.YES_OPTION);
    }

    public static void info( Object rootWindow, String message) 
    { 
        // Same shape as warning and error below; only the translated title key and the
        // message-type icon differ.
        JOptionPane.showMessageDialog((Component)rootWindow, 
                                             Translator.defaultTranslate(0, message), 
                                             Translator.defaultTranslate(0, "Information"),
                                             JOptionPane.INFORMATION_MESSAGE);
    }

    public static void warning( Object rootWindow, String message) 
    {
        JOptionPane.showMessageDialog((Component)rootWindow, 
                                             Translator.defaultTranslate(0, message), 
                                             Translator.defaultTranslate(0, "Warning"),
                                             JOptionPane.WARNING_MESSAGE);
    }
    
    public static void error( Object rootWindow, String message) 
    {
        JOptionPane.showMessageDialog((Component)rootWindow, 
                                             Translator.defaultTranslate(0, message), 
                                             Translator.defaultTranslate(0, "Error"),
                                             JOptionPane.ERROR_MESSAGE);
    }

    /* * Show a dialog for the About Menu.
    *   @param  rootWindow   Root window.
    *   @param  appName      Application name.
    *   @param  appVersion   Version number.
    *   @param  appDate      Release date.
    *   @param  appLegal     Legal warning.
    *   @param  appLogo      Logo image.
    *   @param  modal        Is dialog modal or regular dialog?
    */
    public static void about(Object rootWindow, 
                             String appName, 
                             String appVersion, 
                             String appDate, 
                             String appLegal,
                             String appLogo,
                             boolean modal) 
    {
        // The owner must be a Frame. When modal is true, the setVisible call at the end blocks
        // until the OK button disposes the dialog.
        JDialog logoFrame = new JDialog((Frame)rootWindow, Translator.defaultTranslate(0, "about") + " " + appName, modal);
        // ImageFactory returns its default image when appLogo is blank or names no existing file,
        // so a bad logo name still shows an image.
        ImageIcon newLogoImage = ImageFactory.getImage(appLogo);
        JLabel FeaturesLabel = new JLabel(UIConstants.MOTOROLA_LOGO, SwingConstants.CENTER);
        
        JPanel messagePanel = new JPanel();
        messagePanel.setLayout(new GridLayout(2, 1));
        JLabel swName = new JLabel( " " + appName + " ", SwingConstants.LEFT);
        // The name is drawn at twice the label's default size, e.g. 12 becomes 24; the version
        // line below gets plus four, e.g. 12 becomes 16.
        swName.setFont(new Font(swName.getFont().getName(), Font.PLAIN, swName.getFont().getSize() * 2));
        JLabel swLabel = new JLabel(" " + appVersion + " ", SwingConstants.LEFT);
        swLabel.setFont(new Font(swLabel.getFont().getName(), Font.PLAIN, swLabel.getFont().getSize() +4));
        
        messagePanel.add(swName);
        messagePanel.add(swLabel);
        JPanel labelPanel = new JPanel();
        JButton okButton = new JButton(Translator.defaultTranslate(0, "ok"));
        
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // logoFrame is an effectively final local captured by the listener; disposing it
                // closes the dialog and releases it.
                logoFrame.dispose();
            }
        });
        labelPanel.add(okButton);
        JPanel nhPanel = new JPanel();
        nhPanel.setLayout(new BorderLayout());
        nhPanel.add(messagePanel, BorderLayout.CENTER);
        nhPanel.add(labelPanel, BorderLayout.EAST);
        
        JPanel messagePanel1 = new JPanel();
        // The grid always has three rows, so when appLegal is empty the third row stays blank
        // rather than the panel shrinking.
        messagePanel1.setLayout(new GridLayout(3, 1));
        messagePanel1.add(new JLabel(" " + Translator.defaultTranslate(0, "copyright") + " " + appDate + " Example Systems, Inc. ", SwingConstants.LEFT));
        messagePanel1.add(new JLabel(" " + Translator.defaultTranslate(0, "all_rights") + " ", SwingConstants.LEFT));
        if (appLegal != null && !appLegal.equals(""))
        {
            messagePanel1.add(new JLabel(" " + appLegal, SwingConstants.LEFT));
        }
        
        Box messageBox = new Box(BoxLayout.Y_AXIS);
        messageBox.add(nhPanel);
        messageBox.add(messagePanel1);
        
        JPanel ifPanel = new JPanel();
        
        // This height is read after both panels are in messageBox so it covers the full text
        // column.
        int labelHeight = messageBox.getPreferredSize().height;
        Image labelImage = newLogoImage.getImage();
        // The first argument is the width, and -1 keeps the aspect ratio: with a 120-pixel text
        // column, a 200x100 logo becomes 120x60.
        labelImage = labelImage.getScaledInstance(labelHeight, -1, Image.SCALE_SMOOTH);
        
        newLogoImage = new ImageIcon(labelImage);
        JLabel logoLabel = new JLabel(newLogoImage, SwingConstants.CENTER);
        ifPanel.add(logoLabel);
        ifPanel.add(messageBox);
        JPanel featurePanel = new JPanel();
        featurePanel.setBorder(new EtchedBorder());
        
        JTextArea legalText = new JTextArea(Translator.defaultTranslate(0, "legal_warning") );
        // Disabling makes the legal text read-only; the disabled text colour is then reset to the
        // normal text colour so it stays readable.
        legalText.setEnabled(false);
        legalText.setDisabledTextColor(SystemColor.textText);
        legalText.setBackground(SystemColor.text);
        legalText.setFont(new Font(logoLabel.getFont().getName(), Font.PLAIN, logoLabel.getFont().getSize()));
        
        featurePanel.add(legalText);
        JPanel textPanel = new JPanel();
        textPanel.setLayout(new BorderLayout());
        textPanel.add(ifPanel, BorderLayout.NORTH);
        textPanel.add(featurePanel, BorderLayout.CENTER);
        textPanel.add(FeaturesLabel, BorderLayout.SOUTH);
        logoFrame.getContentPane().add(textPanel);
        logoFrame.setResizable(false);
        // Packing must come before centering because getSize is only meaningful after pack; e.g.
        // on a 1280x1024 screen a 400x300 dialog lands at 440,362.
        logoFrame.pack();
        logoFrame.setLocation((UIConstants.SCREEN_WIDTH / 2) - (logoFrame.getSize().width / 2),
                                (UIConstants.SCREEN_HEIGHT / 2) - (logoFrame.getSize().height / 2));
        logoFrame.setVisible(true);
    }

}
