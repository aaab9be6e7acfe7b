package swdl.Gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import pnm.util.PnmActiveObject;
import pnm.util.PnmEventDistributor;

import swdl.Bridge.events.CleanLogFiles;
import swdl.Util.SwdlConstants;

/**
 * Defines the class to define the actions which can take place in the central
 * window
 * 
 */
public class SwdlDownloadMenu extends SwdlMenu 
                                implements SwdlConstants,ActionListener {
	
	private static final long serialVersionUID = -7921527136989746648L;	
//Start of data members
        protected JMenu actionMenu;
        public JMenuItem actionCleanLogs;
        
//Start of public constructors
     /**
      * constructor for SwdlDownloadMenu object
      * 
      */
     public SwdlDownloadMenu( JFrame frame ) {
          super(frame);
     }

     /**
      * Overridden method to add the created menus
      * 
      */
     protected void addMenus() {
          // The order of these calls sets the left-to-right order in the menu bar: File, Action,
          // Advanced, Help.
          add(fileMenu);
          add(actionMenu);
          add(advancedMenu);
          add(helpMenu);
     }

     /**
      * Overridden method to create all the menus in the menu bar
      * 
      */
     protected void createMenus() {
          // The superclass creates its menus first. Subclasses may rebuild actionMenu after this
          // call.
          super.createMenus();
          actionMenu = new JMenu("Action");
          actionCleanLogs = new JMenuItem("Clean Log Files");
          actionMenu.add(actionCleanLogs);
     }
    
     /**
      * Overridden method to add action listeners for each menu item
      * 
      * @param object the specified PnmActiveObject
      * @param classes the specified object array of values
      * 
      */
     public void addListener(PnmActiveObject object, Object[] classes) {
          // Registers the superclass listeners before attaching this item's listener.
          super.addListener(object, classes); 
          actionCleanLogs.addActionListener(this);
     }
    
     /**
      * Overridden method to either enable or disable a menu item based on the
      * specified name and boolean value
      * 
      * @param name the specified name
      * @param enable the specified enable value
      * 
      */
    public void enableMenuItem( String name, boolean enable) {
         // Names that do not match are passed up the class chain.
         if (name.equals("Clean Log Files"))
             actionCleanLogs.setEnabled(enable);
         else
             super.enableMenuItem(name, enable);
    }
    
     /**
      * Overridden method to response to action event
      * 
      */
    public void actionPerformed(ActionEvent ae) {
         Object source = ae.getSource();
         
         // Only the "Clean Log Files" item is handled here. Every other source goes to the
         // superclass.
         if (source == actionCleanLogs) 
              PnmEventDistributor.generateEvent
                            (new CleanLogFiles("CleanLogFiles", attr), listener);
         else               
              super.actionPerformed(ae);
         
    } 
}
