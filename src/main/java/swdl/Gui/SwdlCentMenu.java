/*
 * Builds and drives the Action menu of the download window. createMenus makes the DNS source radio
 * group, the check boxes and the tab commands, then JMenuFactory lays them out in actionMenu.
 * addListener routes every item to actionPerformed except the SNMPv1 box, which goes to
 * itemStateChanged, and routes the menu itself to menuSelected. Each time the menu opens,
 * menuSelected records the selected tab's operation id and ActionMenuMode, and the handlers later
 * use that id to reach the tab's adapter, GUI mode or state manager. Names and actions this class
 * does not own fall through to SwdlDownloadMenu.
 */
package swdl.Gui;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pnm.util.PnmActiveObject;
import pnm.util.PnmEventDistributor;

import swdl.Bridge.events.ComputeStandardIP;
import swdl.Bridge.events.DiscoverSNMP;
import swdl.Bridge.events.EventManager;
import swdl.Bridge.events.LoadDNS;
import swdl.Bridge.events.ResetDNSServer;
import swdl.Bridge.events.UseSNMPV1;
import swdl.Gui.Multisite.GuiSWDLMode;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.Gui.Multisite.MultisiteManager;
import swdl.Gui.Multisite.StartChangeVlan;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SiteStateMgr.SiteStateMgrFactory;
import swdl.Util.ActionMenuMode;
import swdl.Util.ApplParams;
import swdl.Util.IPPlan;
import swdl.Util.SwdlConstants;

/**
 * Defines the class to define the actions which can take place in the
 * bottom to the right-hand window
 * <P>
 *
 *
 */
public class SwdlCentMenu extends SwdlDownloadMenu 
                          implements SwdlConstants,ItemListener,MenuListener {
    private static final long serialVersionUID = -6605919151577922675L;	

//Start of access (public) data members
    
        public JRadioButtonMenuItem  actionResetDNS, actionLoad, 
                                     actionStandard;  
        public JCheckBoxMenuItem useSNMPv1;
        protected JCheckBoxMenuItem overrideRestriction, dnsOverride;
          
//Start of private data members
        private JRadioButtonMenuItem actionCurrentlySelected;  
        private JMenuItem changeVlan, getVersion, viewErrors, expandAll,
                          collapseAll, clearMessageBox, removeAstroTacSubsites,
                          setSecureTransfer, setClearTransfer;
        /**
         * The ActionMenuMode last applied by menuSelected. Its item names are the ones switched
         * off when a different mode arrives, so it must stay the mode whose items are currently
         * enabled.
         */
        private ActionMenuMode actionMenuMode;
        /**
         * Operation id of the tab that was selected when the menu last opened. It stays null until
         * menuSelected runs, and it is the id that most tab commands in actionPerformed use.
         */
        private Integer operationId;

//Start of public methods
    /**
     * Constructor for SwdlCentMenu
     * 
     * @param frame the specified frame
     * 
     */
     public SwdlCentMenu( JFrame frame ) {
          super( frame );      
     }

     /**
     * Overridden method to create the central menu
     * 
     */
     protected void createMenus() {
          // The superclass call creates actionMenu, which JMenuFactory fills below, so it must run
          // before the factory is used.
          super.createMenus();

          // Putting the three DNS sources in one ButtonGroup keeps only one of them selected. Use
          // DNS Server starts selected and is recorded in actionCurrentlySelected as the fallback
          // when a DNS file load does not end in file mode.
          ButtonGroup box = new ButtonGroup();
          actionLoad = new JRadioButtonMenuItem("Load DNS File");
          box.add(actionLoad);
          actionStandard = new JRadioButtonMenuItem
                           ("Use Standard ASTRO IPs (non-Tsub)");
          box.add(actionStandard);
          actionResetDNS = new JRadioButtonMenuItem("Use DNS Server");
          actionResetDNS.setSelected(true);
          actionCurrentlySelected = actionResetDNS;
          box.add(actionResetDNS);
          dnsOverride = new JCheckBoxMenuItem("DNS Override");
          useSNMPv1 = new JCheckBoxMenuItem("Use Only SNMPv1");
          overrideRestriction = new JCheckBoxMenuItem("Override Restriction");

          changeVlan = new JMenuItem("Change VLAN");
          getVersion = new JMenuItem("Get Version");
          viewErrors = new JMenuItem("View Errors");
          expandAll = new JMenuItem("Expand All");
          collapseAll = new JMenuItem("Collapse All");
          clearMessageBox = new JMenuItem("Clear Message Box");
          removeAstroTacSubsites = 
                          new JMenuItem("Remove All ASTRO-TAC Subsites");
          setSecureTransfer = new JMenuItem("Set Secure Transfer");
          setClearTransfer = new JMenuItem("Set Clear Transfer"); 

          // JMenuFactory copies the item fields into its arrays when it is constructed, so it has
          // to be created after every item above exists; creating it earlier would capture null
          // references.
          JMenuFactory newMenuFactory = new JMenuFactory();
          newMenuFactory.assembleActionMenu();
          
          //For start up display, disable
          overrideRestriction.setEnabled(false);
          // Tab-dependent items start disabled. menuSelected enables them later from the selected
          // tab's ActionMenuMode, and enables the two transfer items from the tab's connection
          // state.
          changeVlan.setEnabled(false);
          getVersion.setEnabled(false);
          viewErrors.setEnabled(false);
          expandAll.setEnabled(false);
          collapseAll.setEnabled(false);
          clearMessageBox.setEnabled(false);
          removeAstroTacSubsites.setEnabled(false);
          setSecureTransfer.setEnabled(false);
          setClearTransfer.setEnabled(false);
          
        // The transfer items are shown only when expert mode is non-zero, and even then they stay
        // disabled until menuSelected finds the tab connected.
        if (ApplParams.instance().getExpertMode() != 0) {
            setSecureTransfer.setVisible(true);
            setClearTransfer.setVisible(true);
        } else {
            setSecureTransfer.setVisible(false);
            setClearTransfer.setVisible(false);
       	}
     }

     /**
      * Overridden method to add action listeners to all the created menu items
      * 
      * @param object the specified PnmActiveObject
      * @param classes the specified Object array
      * 
      */
     public void addListener(PnmActiveObject object, Object[] classes) {
          super.addListener(object, classes);
     
          actionLoad.addActionListener(this);
          actionStandard.addActionListener(this);
          actionResetDNS.addActionListener(this);
          dnsOverride.addActionListener(this);         
          changeVlan.addActionListener(this);
          getVersion.addActionListener(this);
          viewErrors.addActionListener(this);
          clearMessageBox.addActionListener(this);
          expandAll.addActionListener(this);
          collapseAll.addActionListener(this);  
          overrideRestriction.addActionListener(this);
          // useSNMPv1 gets an ItemListener rather than an ActionListener, so itemStateChanged runs
          // on every selection change, including ones made by setSelected in code.
          useSNMPv1.addItemListener(this);
          removeAstroTacSubsites.addActionListener(this);
          setSecureTransfer.addActionListener(this);
          setClearTransfer.addActionListener(this);
          // Listening to the menu itself lets menuSelected refresh operationId and the item states
          // each time the menu opens, before any item in it can be clicked.
          actionMenu.addMenuListener(this);

     }
     
     /**
      * public method to conditionally enable a menu item depending upon 
      * circumstances
      * 
      * @param name the specified name
      * @param enable the specified enable value
      *  
      */
     public void enableMenuItem(String name, boolean enable) {
         // A name must equal an item label set in createMenus exactly. setMenuItemsEnabled
         // supplies names from ActionMenuMode lists, and any unmatched name, such as Clean Log
         // Files, is passed on to the superclass chain.
         if (name.equals("Change VLAN"))
             changeVlan.setEnabled(enable);
         else if (name.equals("Clear Message Box"))
                 clearMessageBox.setEnabled(enable);
         else if (name.equals("Collapse All"))
                 collapseAll.setEnabled(enable);
         else if (name.equals("Expand All"))
                 expandAll.setEnabled(enable);
         else if (name.equals("View Errors"))
                 viewErrors.setEnabled(enable);
         else if (name.equals("Get Version"))
                 getVersion.setEnabled(enable);
         else if (name.equals("Load DNS File"))
                 actionLoad.setEnabled(enable);
         else if (name.equals("Use Standard ASTRO IPs (non-Tsub)"))
                 actionStandard.setEnabled(enable);
         else if (name.equals("Use DNS Server"))
                 actionResetDNS.setEnabled(enable);                 
         else if (name.equals("DNS Override"))
                 dnsOverride.setEnabled(enable);
         else if (name.equals("Use Only SNMPv1"))
                 useSNMPv1.setEnabled(enable);
         else if (name.equals("Override Restriction"))
                 overrideRestriction.setEnabled(enable);                
         else if (name.equals("Remove All ASTRO-TAC Subsites"))
                 removeAstroTacSubsites.setEnabled(enable);
         else if (name.equals("Set Secure Transfer"))
                 setSecureTransfer.setEnabled(enable);
         else if (name.equals("Set Clear Transfer"))
                 setClearTransfer.setEnabled(enable);
         else 
             super.enableMenuItem(name, enable);
     }   
     
     
//Start of interface methods
     /**
      * public method to respond to an action occurring
      * 
      * @param ae the specified action event
      *  
      */
    public void actionPerformed(ActionEvent ae) {
         Object source = ae.getSource();
          
         if (source == actionLoad) {
          // Handled here rather than queued to the listener, so the mode read below is the one
          // the load left.
          new LoadDNS("LoadDNS", attr).handleEvent();
          // If the load left the IP calculation mode at anything other than file, the button that
          // was active before is reselected and its event is sent again, so the radio selection
          // and the calculation mode stay in step. The Load DNS File button therefore stays
          // selected only when the load set file mode.
          if (IPPlan.modeOfIPCalculation != IPPlan.IP_CALC_MODE_FILE)
          {
               // actionCurrentlySelected is only ever actionStandard or actionResetDNS. For
               // example, with Use Standard active and a load that does not set file mode, Use
               // Standard is reselected and ComputeStandardIP is sent again.
               actionCurrentlySelected.setSelected(true);
               if (actionCurrentlySelected == actionStandard)
               PnmEventDistributor.generateEvent
               (new ComputeStandardIP("ComputeStandardIP", attr), listener);
               else
               if (actionCurrentlySelected == actionResetDNS)
               PnmEventDistributor.generateEvent
               (new ResetDNSServer("ResetDNSServer", attr), listener);
          }
         }
         else if (source == actionStandard) {
          // Choosing standard IPs turns DNS override off, both in the check box and in
          // SiteStateDB, and disables the box. It stays disabled until Use DNS Server is chosen
          // again, because loading a DNS file does not touch it.
          PnmEventDistributor.generateEvent(new ComputeStandardIP
                           ("ComputeStandardIP", attr), listener);
          actionCurrentlySelected = actionStandard;
          dnsOverride.setSelected(false);
          SiteStateDB.getInstance().setOverrideDnsIpChecked(false);
          dnsOverride.setEnabled(false);
         }
         else
         if (source == actionResetDNS) {
          PnmEventDistributor.generateEvent(new ResetDNSServer
                                             ("ResetDNSServer", attr), listener);
          // Re-enables the override box but leaves it unchecked, so the user must tick it again to
          // set the override flag.
          dnsOverride.setEnabled(true);
          actionCurrentlySelected = actionResetDNS;
         }
         else
         if (source == expandAll) {
          // operationId was set by menuSelected when this menu opened, so Expand All, Collapse
          // All, Change VLAN, Clear Message Box and Remove Subsites all act on the tab that was
          // selected at that moment.
          MultisiteAdapterFactory.getMultiSiteAdapter(operationId).
                  getGuiMode().expandTreeInSelectedTab();
         }
         else
         if (source == collapseAll) {
          MultisiteAdapterFactory.getMultiSiteAdapter(operationId).
                getGuiMode().collapseTreeInSelectedTab();
         }
         else
         if (source == changeVlan) {
          // Constructing StartChangeVlan is the whole action; the object is not kept.
          new StartChangeVlan(operationId);
         }
         else
         if (source == getVersion) {
             // Version and error requests are sent as named events carrying operationId, and go to
             // that operation's state manager rather than to the shared listener.
             PnmEventDistributor.generateEvent(EventManager.createEvent
                           ("GetVersionButton", new Object[]{operationId}),
                                               SiteStateMgrFactory.
                                               getSiteStateMgr(operationId));
         }
         else
         if (source == viewErrors) {
             PnmEventDistributor.generateEvent(EventManager.createEvent
                           ("ViewErrorsButton", new Object[]{operationId}),
                                               SiteStateMgrFactory
                                               .getSiteStateMgr(operationId));
         }
         else
         if (source == clearMessageBox) {
          MultisiteAdapterFactory.getMultiSiteAdapter(operationId).
                  getGuiMode().clearMessageBox();
         }
         else
         if (source == removeAstroTacSubsites) {
          MultisiteAdapterFactory.getMultiSiteAdapter(operationId).
                  handleRemoveAstroTacSubsites();
         }
         else
         if (source == overrideRestriction) {
           // Checking the box asks for confirmation first. On any answer other than Yes, the box
           // is unchecked again and nothing is stored. Unchecking clears the stored flag without
           // asking.
           if (overrideRestriction.isSelected()) {
             String message = 
                   new String("Override restriction: Operation may FAIL!" +
                              
                              "\n          Do you want to continue?");
             int resp = JOptionPane.showConfirmDialog(MultisiteManager.
                                                       getMultisiteManager(),
                                                      message,
                                                      "Warning", 
                                                      JOptionPane.YES_NO_OPTION,
                                                      JOptionPane.WARNING_MESSAGE);
             if (resp == JOptionPane.YES_OPTION){
               // The flag is stored per system identificator of the tab's SWDL mode.
               // setOverrideRestrictionMenuProperties reads it back each time the menu opens.
               SiteStateDB.getInstance().setOverrideRestrictionSelected
                              (MultisiteAdapterFactory.getMultiSiteAdapter
                                                (operationId).
                                                getSWDLMode().
                                                getSystemIdentificator(), true);
             }
             else {
               overrideRestriction.setSelected(false);
             }
           }
           else {
             SiteStateDB.getInstance().setOverrideRestrictionSelected
                                 (MultisiteAdapterFactory.getMultiSiteAdapter
                                                (operationId).
                                                getSWDLMode().
                                                getSystemIdentificator(), false);
           }
        
           // Runs for every outcome, so the start button's state is recomputed after the flag may
           // have changed.
           MultisiteAdapterFactory.getMultiSiteAdapter(operationId).
                                                       getSiteMode().
                                                       enableBtnStartOperation();
         }
         else
         if (source == setSecureTransfer) {
          // The two transfer items look up the currently selected tab's id directly instead of
          // using the cached operationId.
          MultisiteAdapterFactory.getMultiSiteAdapter
          (MultisiteManager.getMultisiteManager().
                  getSelectedTabOperationId()).getGuiMode()
                                            .setSecureFtp(true);
         }
         else
         if (source == setClearTransfer) {
          MultisiteAdapterFactory.getMultiSiteAdapter
          (MultisiteManager.getMultisiteManager().
                  getSelectedTabOperationId()).getGuiMode()
                                            .setSecureFtp(false);
         }

         else
         if ( source == dnsOverride ) {
          if ( dnsOverride.isSelected()) {
        	  
        	  // The checkbox is passed to the dialog, which clears it on cancel. The DNS override
        	  // flag then follows the checkbox.
        	  new DNSOverride(MultisiteManager.getMultisiteManager(), dnsOverride, true).setVisible(true);
        	  SiteStateDB.getInstance().setOverrideDnsIpChecked(dnsOverride.isSelected());
          } else {
        	  // Unchecking clears the flag without opening the dialog.
        	  SiteStateDB.getInstance().setOverrideDnsIpChecked(false);
          }
         }
         else
          super.actionPerformed(ae);
    }
    
     /**
      * public method to respond to an item state changing
      * 
      * @param ie the specified item event
      *  
      */
    public void itemStateChanged(ItemEvent ie) {
          // Deselecting the box sends DiscoverSNMP and selecting it sends UseSNMPV1. Events from
          // any other selectable are ignored.
          if (ie.getItemSelectable() == useSNMPv1) {
              if (ie.getStateChange() == ItemEvent.DESELECTED){
                   PnmEventDistributor.generateEvent
                        (new DiscoverSNMP("DiscoverSNMP", attr), listener);
              }
              else {
                   PnmEventDistributor.generateEvent
                            (new UseSNMPV1("UseSNMPV1", attr), listener);
              }
          }
    }
    
    public void menuCanceled(MenuEvent e) {
    
    }
    
    public void menuDeselected(MenuEvent e) {
    
    }
    
    public void menuSelected(MenuEvent e) {
          // Caches the selected tab's id for the handlers in actionPerformed. When the id is null,
          // the items of the last applied mode are disabled, but actionMenuMode itself is kept.
          operationId = MultisiteManager.getMultisiteManager().
          getSelectedTabOperationId();
          if (operationId != null) {
            ActionMenuMode newActionMenuMode = 
                            MultisiteAdapterFactory.getMultiSiteAdapter
                                             (operationId).
                                             getGuiMode().getActionMenuMode();
            if (newActionMenuMode != null){
               // On a mode change, the old mode's items are disabled before the new mode's items
               // are enabled. An item listed only by the old mode ends up off, and one listed by
               // both ends up on. For example, if the old mode lists Expand All and Get Version
               // and the new one lists Get Version, Expand All ends disabled and Get Version
               // enabled. With an equal mode, nothing is toggled.
               if (!newActionMenuMode.equals(actionMenuMode)) {
                 setMenuItemsEnabled(false);
                 actionMenuMode = newActionMenuMode;
                 setMenuItemsEnabled(true);
               }
            }
            
            // let's check for 'override restriction'
            setOverrideRestrictionMenuProperties();

//          Set Secure/Clear Transfer menus
            GuiSWDLMode swdl = MultisiteAdapterFactory.getMultiSiteAdapter
            (operationId).getGuiMode();

            // Re-evaluated on every opening, so the transfer items follow the tab's current
            // connection state.
            if (swdl.isConnected()) {
                setSecureTransfer.setEnabled(true);
                setClearTransfer.setEnabled(true);
            } else {
                setSecureTransfer.setEnabled(false);
                setClearTransfer.setEnabled(false);
            }
          }
          else 
            setMenuItemsEnabled(false);
    }
    
//Start of protected methods
    /**
     * protected method to set the override restriction menu properties
     * 
     */
    protected void setOverrideRestrictionMenuProperties() {
          // Needs a non-null operationId, which menuSelected guarantees before calling. The box is
          // first reset to disabled and unchecked, so no state carries over from another tab. It
          // is then enabled only if this system allows override, and checked only if the stored
          // selection for that system is set.
          GuiSWDLMode guiMode = MultisiteAdapterFactory.getMultiSiteAdapter
                                                        (operationId).getGuiMode();
          overrideRestriction.setEnabled(false);
          overrideRestriction.setSelected(false);
          if (SiteStateDB.getInstance().isOverrideRestrictionAllowed(guiMode.
                                                          getSystemIdentificator())) {
            overrideRestriction.setEnabled(true);
            if (SiteStateDB.getInstance().isOverrideRestrictionSelected(guiMode.
                                                          getSystemIdentificator()))
               overrideRestriction.setSelected(true);
          }               
    }
    
//Start of private methods
    private void setMenuItemsEnabled(boolean enabled) {
          String disabledItemNames[] = null;
          // With no mode applied yet, nothing changes. Otherwise each listed name goes through
          // enableMenuItem, which also reaches items owned by the superclasses.
          if (actionMenuMode != null) {
            disabledItemNames = actionMenuMode.getEnabledMenuItems();
            for (String name : disabledItemNames) {
                enableMenuItem(name, enabled);
            }
          }
    }
    
//Start of inner classes
    public class JMenuFactory {
          /**
           * These arrays read the outer item fields once, when the factory is constructed, so
           * later reassignment of those fields does not reach them.
           */
          private JRadioButtonMenuItem [] radioButtonMenuItems = {actionLoad,
                                                                  actionStandard,
                                                                  actionResetDNS};
          private JMenuItem [] menuItemsPart1 = {dnsOverride, changeVlan, getVersion,
                                                 viewErrors, clearMessageBox};
          private JMenuItem [] menuItemsPart2 = {collapseAll, useSNMPv1,  
                                                 overrideRestriction, 
                                                 removeAstroTacSubsites};
          
          public void assembleActionMenu() {
               // Clearing first drops everything the superclass put in actionMenu, including its
               // Clean Log Files item, so the menu holds only what is added here.
               actionMenu.removeAll();
               // The result is the three radio items followed by one separator, then each item of
               // the first part with its own separator, then Expand All, then each item of the
               // second part with its own separator, and finally the two transfer items with no
               // separator.
               addToMenuSomeItemsAndSeparator(actionMenu,radioButtonMenuItems); 
               addToMenuItemsWithSeparators(actionMenu,menuItemsPart1);
               actionMenu.add(expandAll);             
               addToMenuItemsWithSeparators(actionMenu,menuItemsPart2);
            actionMenu.add(setSecureTransfer);
               actionMenu.add(setClearTransfer);
          }
          
          /**
           * Adds all items as one block and closes it with a single separator.
           */
          private void addToMenuSomeItemsAndSeparator(JMenu menu,JMenuItem ...items) {
               for (JMenuItem item : items) 
                    menu.add(item);
               menu.addSeparator();
          }
          
          /**
           * Follows every item with its own separator, including the last one.
           */
          private void addToMenuItemsWithSeparators(JMenu menu,JMenuItem ...items) {
               for (JMenuItem item : items) {
                    menu.add(item);
                    menu.addSeparator();               
               }
          }
     }
}
