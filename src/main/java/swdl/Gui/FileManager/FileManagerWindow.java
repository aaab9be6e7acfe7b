/*
 * A modal dialog that hosts a FileManagerPanel under a toolbar and a menu bar, and hands every
 * component action to that panel. The constructor builds the panel first through checkLocalDepot.
 * Only if that succeeds does it build the rest of the UI and center the dialog over the
 * MultisiteManager window; otherwise the user sees an error dialog and the constructor throws.
 * Both ways of closing, the Exit menu item and the window close button, refresh the
 * SoftwareComponentsInDepot singleton and post a "Changed" SWDLFileManagerEvent to
 * DiscriminatorCtrl before disposing. The static warnUser and askUser helpers give JOptionPane a
 * temporary icon-bearing frame as owner and dispose it afterwards.
 */
package swdl.Gui.FileManager;

import java.awt.Rectangle;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import pnm.ui.UIConstants;

import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLFileManagerEvent;
import swdl.Gui.FileManagerPanel;
import swdl.Gui.Multisite.MultisiteManager;
import swdl.SWDLResourceBundle;
import swdl.SiteStateDB.SoftwareComponentsInDepot;
import swdl.Util.Util;

/**
 * File manager GUI 
 */
public class FileManagerWindow extends javax.swing.JDialog {
    
 private static final long serialVersionUID = -8546287105861348770L;
 /**
  * One bundle, loaded at class initialization, supplies every user-visible string here, including
  * the texts warnUser shows before any instance exists.
  */
 private static ResourceBundle c_res = SWDLResourceBundle.getResourceBundle();
    
    // Variables declaration - do not modify
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton deleteButton;
    private javax.swing.JMenuItem deleteMenuitem;
    private javax.swing.JMenuItem detailsMenuItem;
    private javax.swing.JButton editButton;
    private javax.swing.JMenu editMenu;
    private javax.swing.JMenuItem editMenuItem;
    private javax.swing.JMenuItem exitMenuItem;
    /**
     * Becomes an alias of fileManager in initComponents, so both fields refer to the same panel
     * object.
     */
    private javax.swing.JPanel fileManagerPanel;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JMenuItem importMenuItem;
    private javax.swing.JMenuBar mainMenuBar;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JButton newButton;
    private javax.swing.JMenuItem newMenuItem;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JToolBar jToolBar1;
    // End of variables declaration
    FileManagerPanel fileManager;
    
    /** 
     * Packages file manager window
     */
    public FileManagerWindow() throws Exception {
    	// The cast selects the JDialog(Frame, String, boolean) overload. The dialog has no owner
    	// and is modal, so setVisible blocks its caller until dispose. The empty title is replaced
    	// in initComponents.
    	super((JFrame)null,"", true);
    	// The order matters: checkLocalDepot must run before initComponents, because
    	// initComponents places fileManager in the center of mainPanel.
    	if (checkLocalDepot()) 
    	{
    		initComponents();
            // This is only valid after initComponents, which fixes the size at 800x400. For
            // example, bounds x=100 and width=1000 give 100+(1000-800)/2 = 200. A narrower window
            // of width 600 gives 100+(-200)/2 = 0.
            Rectangle r = MultisiteManager.getMultisiteManager().getBounds();
            setLocation(r.x+(r.width-getSize().width)/2,
                        r.y+(r.height-getSize().height)/2);
    	}
    	else throw new Exception("FileManagerWindow: Retrieving the local depot returned null");
    }
    
    /**
     * Any exception thrown while building the panel is reported to the user in a modal error
     * dialog and turned into false. Only the constructor's generic message reaches the caller.
     */
    private boolean checkLocalDepot()
    {        
        try {         
            fileManager = new FileManagerPanel(false);
            return true;
        } catch (Exception e) {
        	warnUser(c_res.getString("FILEMAN.Error.fatal"),(Util.addNewLine(c_res.getString("FILEMAN.Fatal.text"))), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Creates all widgets first, then sets texts, icons and listeners, then assembles the
        // menus and panels. It ends with pack and a fixed size.
        mainPanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        jToolBar1 = new javax.swing.JToolBar();
        newButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        fileManagerPanel = this.fileManager;
        mainMenuBar = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        exitMenuItem = new javax.swing.JMenuItem();
        editMenu = new javax.swing.JMenu();
        importMenuItem = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        newMenuItem = new javax.swing.JMenuItem();
        detailsMenuItem = new javax.swing.JMenuItem();
        editMenuItem = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        deleteMenuitem = new javax.swing.JMenuItem();

        setTitle(c_res.getString("FILEMAN.Title"));
        // The window icon is read from the UIConstants.IMAGES_DIR path, while the toolbar icons
        // below come from the classpath.
        setIconImage(new javax.swing.ImageIcon(UIConstants.IMAGES_DIR +"sw_download_256.png").getImage());
        // Routing the close button to exitForm means closing the window refreshes and notifies
        // exactly as the Exit menu item does.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        mainPanel.setLayout(new java.awt.BorderLayout());

        buttonPanel.setLayout(new java.awt.BorderLayout());

        // The three toolbar gif files must exist on the classpath under this package's images
        // folder, because getResource returns null for a missing resource.
        newButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/swdl/Gui/FileManager/images/new.gif")));
        newButton.setToolTipText(c_res.getString("FILEMAN.Tooltip.New"));
        newButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                New_ButtonActionPerformed(evt);
            }
        });

        jToolBar1.add(newButton);

        editButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/swdl/Gui/FileManager/images/open.gif")));
        editButton.setToolTipText(c_res.getString("FILEMAN.Tooltip.Edit"));
        editButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Edit_ButtonActionPerformed(evt);
            }
        });

        jToolBar1.add(editButton);

        deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/swdl/Gui/FileManager/images/delete.gif")));
        deleteButton.setToolTipText(c_res.getString("FILEMAN.Tooltip.Delete"));
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Delete_ButtonActionPerformed(evt);
            }
        });

        jToolBar1.add(deleteButton);

        // WEST keeps the toolbar at its preferred width on the left. buttonPanel sits NORTH, and
        // the file manager panel at CENTER takes all remaining space.
        buttonPanel.add(jToolBar1, java.awt.BorderLayout.WEST);

        mainPanel.add(buttonPanel, java.awt.BorderLayout.NORTH);

        mainPanel.add(fileManagerPanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        fileMenu.setText(c_res.getString("FILEMAN.Menu.File"));
        exitMenuItem.setText(c_res.getString("FILEMAN.Menu.Exit"));
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Exit_MenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(exitMenuItem);

        mainMenuBar.add(fileMenu);

        editMenu.setText(c_res.getString("FILEMAN.Menu.Comp"));
        importMenuItem.setText(c_res.getString("FILEMAN.Menu.Import"));
        importMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Import_MenuItemActionPerformed(evt);
            }
        });

        editMenu.add(importMenuItem);

        editMenu.add(jSeparator1);

        newMenuItem.setText(c_res.getString("FILEMAN.Menu.Add"));
        newMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                New_MenuItemActionPerformed(evt);
            }
        });

        editMenu.add(newMenuItem);

        detailsMenuItem.setText(c_res.getString("FILEMAN.Menu.Details"));
        detailsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Details_MenuItemActionPerformed(evt);
            }
        });

        editMenu.add(detailsMenuItem);

        editMenuItem.setText(c_res.getString("FILEMAN.Menu.Edit"));
        editMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Edit_MenuItemActionPerformed(evt);
            }
        });

        editMenu.add(editMenuItem);

        editMenu.add(jSeparator2);

        deleteMenuitem.setText(c_res.getString("FILEMAN.Menu.Del"));
        deleteMenuitem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Delete_MenuItemActionPerformed(evt);
            }
        });

        editMenu.add(deleteMenuitem);

        mainMenuBar.add(editMenu);

        setJMenuBar(mainMenuBar);

        // pack computes the preferred layout, and setSize then replaces it with 800x400. The
        // minimum size stops the user from shrinking the dialog below that.
        pack();
        setSize(new java.awt.Dimension(800, 400));
        setMinimumSize(new java.awt.Dimension(800, 400));
    }//GEN-END:initComponents
    
    /**
     * - User has clicked the new menu item
     */
    private void New_MenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_New_MenuItemActionPerformed
	// The toolbar button and the menu item call the same panel method for new, edit and delete, so
	// behaviour changes belong in FileManagerPanel.
	this.fileManager.handleNewCompoonent();
	
    }//GEN-LAST:event_New_MenuItemActionPerformed
    
    /**
     * - User has clicked the delete menu item
     */
    private void Delete_MenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_Delete_MenuItemActionPerformed
	this.fileManager.handleDeleteCommand();
	
    }//GEN-LAST:event_Delete_MenuItemActionPerformed
    
    /**
     * - User has clicked the edit menu item
     */
    private void Edit_MenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_Edit_MenuItemActionPerformed
	this.fileManager.handleCompoonentEdit();
    }//GEN-LAST:event_Edit_MenuItemActionPerformed
    
    /**
     * - User has clicked the details menu item.
     */
    private void Details_MenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_Details_MenuItemActionPerformed
    // Only the menu offers details; the toolbar has no matching button.
    this.fileManager.configTwoCompDetails();    
    }//GEN-LAST:event_Details_MenuItemActionPerformed
    
    /**
     * - Called from Menu
     */
    private void Import_MenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_Import_MenuItemActionPerformed
      // A separate frame carrying the application icon becomes the import dialog's owner, and the
      // dialog receives the shared panel.
      JFrame parent = new JFrame();
      parent.setIconImage(new javax.swing.ImageIcon(UIConstants.IMAGES_DIR+"sw_download_256.png").getImage());
      ImportComponentDialog dlg = new ImportComponentDialog(parent,fileManager);
      dlg.setVisible(true);
    }//GEN-LAST:event_Import_MenuItemActionPerformed
    
    /**
     * - User has selected exit menu item
     */
    private void Exit_MenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_Exit_MenuItemActionPerformed
        // The refresh call returns before the event is queued, so the depot list has been reloaded
        // before the event is posted. The event carries a null component because no single
        // component is meant.
        SoftwareComponentsInDepot.getInstance().refreshSoftwareComponents();
        DiscriminatorCtrl.instance().addEvent(new SWDLFileManagerEvent(null,
                "Changed"));        
        this.dispose();
    }//GEN-LAST:event_Exit_MenuItemActionPerformed
    
    /**
     * - User has clicked the delete button
     */
    private void Delete_ButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_Delete_ButtonActionPerformed
	this.fileManager.handleDeleteCommand();
    }//GEN-LAST:event_Delete_ButtonActionPerformed
    
    /**
     * - User has clicked the edit button
     */
    private void Edit_ButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_Edit_ButtonActionPerformed
	this.fileManager.handleCompoonentEdit();
    }//GEN-LAST:event_Edit_ButtonActionPerformed
    
    /**
     * - User has clicked the new button
     */
    private void New_ButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_New_ButtonActionPerformed
            this.fileManager.handleNewCompoonent();
    }//GEN-LAST:event_New_ButtonActionPerformed
    
    /**
     * Exit file man window
     */
    private void exitForm(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_exitForm
        // This mirrors Exit_MenuItemActionPerformed step for step; the two close paths must stay
        // in sync.
        SoftwareComponentsInDepot.getInstance().refreshSoftwareComponents();
        DiscriminatorCtrl.instance().addEvent(new SWDLFileManagerEvent(null,
                "Changed"));        
        this.dispose();
    }//GEN-LAST:event_exitForm
    
    /** 
     * Displays a standard dialog to inform the user of an error
     */    
    public static void warnUser(String title, String message, int type) {
       // Because the method is static, checkLocalDepot can call it while the dialog is still being
       // constructed. The finally block disposes the temporary frame even if showing the dialog
       // throws.
       JFrame parent = new JFrame();
       parent.setIconImage(new javax.swing.ImageIcon(UIConstants.IMAGES_DIR+"sw_download_256.png").getImage());
       try {
           JOptionPane.showMessageDialog(parent, message, title,type);
       } finally {
           parent.dispose();
       }
    } 

    /** 
     * Displays a standard dialog to get a user's decision.
     */    
    public static int askUser(String title, String message, int type) {
       // Returns the JOptionPane result constant, such as YES_OPTION, for the option type passed
       // in. The finally block disposes the frame after the answer is captured.
       JFrame parent = new JFrame();
       parent.setIconImage(new javax.swing.ImageIcon(UIConstants.IMAGES_DIR+"sw_download_256.png").getImage());
       try {
           return JOptionPane.showConfirmDialog(parent, message, title,type);
       } finally {
           parent.dispose();
       }
    } 
    
    /**
     * When construction fails, the user has already seen the error dialog; here the stack trace is
     * only printed.
     */
    public static void main(String args[]) {
        try {
            FileManagerWindow dialog = new FileManagerWindow();
            dialog.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }        
    }    
}
