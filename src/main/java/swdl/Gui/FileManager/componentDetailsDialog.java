/*
 * A modal dialog that shows a block of read-only, word-wrapped text in a scroll pane above a
 * single OK button. The constructor runs initComponents to create and lay out the widgets, then
 * overwrites the hard-coded title and button label with localized strings and inserts the text.
 * Both the OK button and the window close button only dispose the dialog.
 */
package swdl.Gui.FileManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

import swdl.SWDLResourceBundle;

/**
 * A dialog to show details of a component, 
 */
public class componentDetailsDialog extends JDialog{
    
        private JPanel Main_Panel;
        private JPanel button_Panel;
        private JPanel text_Panel;
        private JScrollPane text_ScrollPane;
        private JButton OK_Button;
        
        private JTextArea text_TextArea;
        private static final long serialVersionUID = -3787032326786827320L;
        private static final ResourceBundle resourceBundle = SWDLResourceBundle.getResourceBundle();
        /**
         * The dialog is modal, so setVisible blocks the caller until OK or close.
         */
        public componentDetailsDialog(JFrame parent, String text) {
        		super(parent, "", true);
            initialize(text);
            }
        
            private void initialize(String text) {
                    // This must come first because it creates OK_Button and text_TextArea. The
                    // localized title and label set next replace the hard-coded ones it assigns.
                    initComponents(); //Call initComponents to make the panel with button.
                    this.setTitle(resourceBundle.getString("DETAILS.Title"));
                    OK_Button.setText(resourceBundle.getString("DETAILS.OK"));
                    text_TextArea.setText(text);
                    
            }

        /** This method is called from within the constructor to
         * initialize the form.
         */
        private void initComponents( ) {
                Main_Panel = new JPanel(); 
                text_Panel = new JPanel(); 
                text_ScrollPane = new JScrollPane(); 
                text_TextArea = new JTextArea();    
                button_Panel = new JPanel(); 
                OK_Button = new JButton(); 
                
                setTitle("Software Depot component details");
                // With resizing off, the window keeps the size pack derives from the scroll pane's
                // preferred 554x404 plus borders and the button row.
                setResizable(false);
                addWindowListener(new java.awt.event.WindowAdapter() {
                        public void windowClosing(java.awt.event.WindowEvent evt) {
                                exitForm(evt);
                        }
                });
                Main_Panel.setLayout(new BorderLayout());
                
                //The panel which holds the scroll pane.
                text_Panel.setLayout(new BorderLayout());
                text_Panel.setBorder(new BevelBorder(BevelBorder.LOWERED));
                
                // With no horizontal scrollbar, plus line wrap at word boundaries, long lines wrap
                // instead of scrolling sideways. Only vertical scrolling remains, as needed.
                text_ScrollPane.setHorizontalScrollBarPolicy(
                        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                text_ScrollPane.setPreferredSize(new Dimension(554, 404));
                
                //The area which the text is shown in.
                text_TextArea.setName("txtComponentDetails"); 
                text_TextArea.setBackground(new Color(204, 204, 204));
                text_TextArea.setEditable(false);
                // A style of 1 is Font.BOLD, so the text is bold 14-point Arial.
                text_TextArea.setFont(new Font("Arial", 1, 14));
                text_TextArea.setLineWrap(true);
                text_TextArea.setWrapStyleWord(true);
                text_TextArea.setMinimumSize(new Dimension(550, 400));
                text_ScrollPane.setViewportView(text_TextArea);
                text_Panel.add(text_ScrollPane, BorderLayout.CENTER);
                // In BorderLayout, NORTH gets the text panel's preferred height and SOUTH holds
                // the button row beneath it.
                Main_Panel.add(text_Panel, BorderLayout.NORTH);
                                
                OK_Button.setText("OK");
                OK_Button.addActionListener(new java.awt.event.ActionListener(){
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                OK_ButtonActionPerformed(evt);
                        }
                });
                button_Panel.add(OK_Button);
                Main_Panel.add(button_Panel, BorderLayout.SOUTH);

                getContentPane().add(Main_Panel, BorderLayout.CENTER);
                pack(); 
        }

        private void OK_ButtonActionPerformed(java.awt.event.ActionEvent evt){
                this.dispose();
        }        
        
        private void exitForm(java.awt.event.WindowEvent evt){
                this.dispose();
        }
        
        
        /**
         * Standalone mode for testing.
         */
        public static void main(String args[]){
                // A stand-alone test that shows newline-separated sample text with an unused frame
                // as owner.
                new componentDetailsDialog(new JFrame(), "Text to show the " +
                 "user\nMore text to show the user\nMore text to show the user\nMore " +
                 "text to show the user\nMore text to show the user").setVisible(true);
        }
}
