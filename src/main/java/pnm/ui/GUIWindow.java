package pnm.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.MenuDragMouseEvent;
import javax.swing.event.MenuDragMouseListener;

import pnm.config.misc.Constants;
import pnm.util.PnmActiveObject;
import pnm.util.PnmEventDistributor;
import pnm.util.Translator;

import swdl.Bridge.events.EventManager;
import swdl.Util.SwdlLogger;

/**
 * Frame with a fixed layout: tool bar in the north, one center component, and a bottom panel in
 * the south that holds the status bar. Menus, menu items, tool bar buttons and tab panels are
 * cached under their untranslated name or id.
 */
public class GUIWindow extends JFrame implements Cloneable, UIFocusGainedListener, Constants
{
    private static final long serialVersionUID = 3723145765437605834L;

    private final Hashtable<String, JMenu> pulldownMenuCache      = new Hashtable<String,JMenu>();
    private final Hashtable<String, UIMenuItem> pulldownMenuItemCache  = new Hashtable<String, UIMenuItem>();
    private final Hashtable<String, UIButton> toolBarButtonCache          = new Hashtable<String, UIButton>();
    private final Dimension toolBarButtonSize;
    private final JPanel bottomPanel;
    private final UIGlassPane glassPane;

    private Component centerComponent;
    private UIStatusBar statusBar;
    private JToolBar toolBar;
    private String windowTitle;
    private String statusMessage = "";

    // Misc. variables.
    protected final Hashtable<String, JPanel> windowTabCache = new Hashtable<String, JPanel>();
    protected final Vector<UIConfigGroup> groupsInWindow = new Vector<UIConfigGroup>();
    protected final Hashtable<String, GridBagLayout> groupLayoutTable = new Hashtable<String,GridBagLayout>();
    protected final Hashtable<String, GridBagConstraints> groupConstraintsTable = new Hashtable<String,GridBagConstraints>();
    protected Component focusOwner;
    protected UIFocusLostListener currentFocus;
    protected int windowType;
    protected JPopupMenu popupMenu;

    private GridBagLayout gridbag;
    private GridBagConstraints cons;

    /**
     * Shared by all windows and changed only through the synchronized getInternalId, so each
     * window gets a distinct id.
     */
    private static int c_windowId = 0;
    protected final int windowId;

    public static final String FILE = "GUIWindow";

    // Current selection context.
    public int     currentContext    = 0;
    public String  selectedNode      = null;
    public Object  selectedItem      = null;
    public Object[] selectedItems = null;

    protected Object callbackObject;
    protected String pnmCloseEvent;
    protected Object[] pnmCloseEventAttrs;

    // Creates a new GUI Window.
    public GUIWindow(String windowTitle)
    {
        // JFrame handles default close, set to DO_NOTHING.
        // Give it a title.
        String fontName = System.getProperty("pnm.config.font");
        // Applied only when the pnm.config.font system property is set; the size is always 14,
        // plain.
        if (fontName != null) {
        	this.setFont(new Font(fontName,Font.PLAIN, 14));
        }
        this.windowTitle = Translator.defaultTranslate(2, windowTitle);
        this.setTitle(this.windowTitle);
        // Drawn after the title is set; toString returns this number, not the title.
        windowId = getInternalId();

        // Fill the Layout of the main window.
        // The North is reserved for the tool bar (if any).
        // The Center for the main component (if any)
        // The South for the Status Bar (optional).
        // The bottom panel is always created. The Status Bar is added later (if requested).
        bottomPanel = new JPanel(new BorderLayout());
        // Always present, so the status bar can be added or removed inside it without touching the
        // content pane's south slot.
        this.getContentPane().add(bottomPanel,BorderLayout.SOUTH);

        // There is no centere component.
        centerComponent=null;

        // Set a default icon, it can be substituted later.
        ImageIcon iconImage = UIConstants.DEFAULT_ICON;
        SwdlLogger.debug(FILE, "Default image: " + iconImage.getDescription());
        this.setIconImage(iconImage.getImage());

        // Keep track of tool bar button size.
        toolBarButtonSize = new Dimension(100, 25);

        // Add a glass pane to prevent user interaction while the window is locked.
        glassPane = new UIGlassPane();
        this.setGlassPane(glassPane);

        // The close button does nothing by itself. Only a listener from setCloseEvent reacts, and
        // it does not hide or dispose the frame.
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    }

    public GUIWindow(String windowTitle, int windowType)
    {
        this(windowTitle);
        // Stays 0 when the one-argument constructor is used.
        this.windowType = windowType;
    }

    public static synchronized int getInternalId()
    {
        // Post-increment: the first caller gets 0, the next 1, and so on.
        return c_windowId++;
    }

    public GUIWindow cloneGUIWindow()
    {
        GUIWindow aGUIWindow = null;
        try
        {
            // Object.clone is shallow, so the copy shares the caches, glass pane, bottom panel and
            // windowId with this window. Null is returned if cloning fails.
            aGUIWindow = (GUIWindow)super.clone();
        }
        catch (CloneNotSupportedException ce)
        {
            SwdlLogger.error(FILE, "Can't clone this object!");
        }
        return aGUIWindow;
    }

    // Locks and Unlocks the current window while waiting for an user action.
    public void lockWindow()
    {
        Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
        this.setCursor(waitCursor);
        // Saved before capturing so unlockWindow can give focus back. It is null if nothing in the
        // window had focus.
        focusOwner = this.getFocusOwner();
        SwdlLogger.debug(FILE, "Locking the window - " + focusOwner);
        glassPane.setCaptured(true);
    }

    public void unlockWindow()
    {
        SwdlLogger.debug(FILE, "Unlocking the window - " + focusOwner);
        glassPane.setCaptured(false);
        Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
        this.setCursor(defaultCursor);
        // fieldFocusGained may have replaced focusOwner while locked, so the latest focused field
        // is the one restored.
        if (focusOwner != null)
        {
            focusOwner.requestFocus();
        }
    }

    // Set window visible and brings it to first place. Also attempts to set focus.
    public void showWindow()
    {
        // Made visible first, because toFront and requestFocus have no effect on a hidden window.
        this.setVisible(true);
        this.toFront();
        this.requestFocus();
    }

    // Hides the window s it is kept in memory.
    public void hideWindow()
    {
        this.setVisible(false);
    }

    // JFrame dispose.
    public void kill()
    {
        this.dispose();
    }

    public void setWindowTitle(String windowTitle)
    {
        this.windowTitle = Translator.defaultTranslate(2, windowTitle);
        this.setTitle(this.windowTitle);
    }

    public String getWindowTitle()
    {
        return windowTitle;
    }

    public int getWindowType()
    {
        return windowType;
    }

    public String toString()
    {
        return Integer.toString(windowId);
    }

    // Indicate size of window.
    public void setWindowSize(Dimension newSize)
    {
        this.setSize(newSize);
    }

    // measures the location where the window should start so as to be centered
    // on screen
    public void centerWindow()
    {
        // Uses the current size, so call it after setSize or pack. Example: screen 1280x1024 and
        // window 400x300 give (440, 362).
        this.setLocation((UIConstants.SCREEN_WIDTH / 2 - this.getSize().width / 2),
                (UIConstants.SCREEN_HEIGHT / 2 - this.getSize().height / 2));
    }

    // Allows to add/replace the center component.
    public void setCenterComponent(Object panelToAdd)
    {
    
        // Any previous center component is removed first. With no constraint, the content pane's
        // BorderLayout places the new one in the center.
        if (centerComponent != null)
        {    // Get rid of previously existing JPanel.
            removeCenterComponent(); }

        // Null yields an empty lowered panel in the desktop color, without pack. A non-null
        // argument must be a JComponent, and the window is packed around it.
        if (panelToAdd==null)
        { 
            centerComponent = new JPanel();
            ((JPanel)centerComponent).setBorder(new BevelBorder(BevelBorder.LOWERED));
            centerComponent.setBackground(SystemColor.desktop);
            this.getContentPane().add(centerComponent); }
        else {
            centerComponent = (JComponent)panelToAdd;
            this.getContentPane().add(centerComponent);
            this.pack(); }
    }

    public void removeComponent(Object jcomp)
    {
    	// Throws ClassCastException unless the argument is a JComponent.
    	this.getContentPane().remove((JComponent)jcomp);
        this.pack(); 
    }
    
    // Removes the center component, if any.
    public void removeCenterComponent()
    {
        if (centerComponent != null)
        { 
            this.getContentPane().remove(centerComponent);
            centerComponent = null; }
        // Runs even when there was nothing to remove.
        this.validate();
    }
    
    public Component getCenterComponent()
    {
        return centerComponent;
    }

    /**
     * Each call registers another listener. All of them read the current fields at close time, so
     * n calls generate the close event n times.
     */
    public void setCloseEvent(String pnmCloseEvent, Object[] pnmCloseEventAttrs, PnmActiveObject aPnmActiveObject)
    {
        this.pnmCloseEvent = pnmCloseEvent;
        this.pnmCloseEventAttrs = pnmCloseEventAttrs;
        this.callbackObject = aPnmActiveObject;

        // Add the Window Listener and perform the close operation.
        this.addWindowListener(
                new WindowAdapter()
                {
                    public void windowClosing(WindowEvent e)
                    {
                        // callbackObject must still be a PnmActiveObject when the window closes,
                        // since setCallbackObject accepts any object.
                        PnmEventDistributor.generateEvent(EventManager.createEvent(GUIWindow.this.pnmCloseEvent,
                                GUIWindow.this.pnmCloseEventAttrs),
                                (PnmActiveObject)callbackObject);
                    }
                });
    }

    // Allows changing the Icon image.
    public void setWindowIcon(String imageFileName)
    {
        SwdlLogger.debug(FILE, "Setting icon for window: " + imageFileName);
        ImageIcon iconImage = ImageFactory.getImage(imageFileName);
        // getImage falls back to the default image, so this is null only when that default is
        // missing too. The current icon is then kept.
        if (iconImage != null) {
            this.setIconImage(iconImage.getImage());
    }
    }

    public void setCallbackObject(Object callbackObject)
    {
        this.callbackObject = callbackObject;
    }

    public Object getCallbackObject()
    {
        return callbackObject;
    }

//////////////////////////////TOOL BAR CODE//////////////////////////////////////
    // Add tool bar to the north side of this window.
    public void showToolBar()
    {
        // Only re-adds a tool bar that addToolBarItem already created.
        if (toolBar != null)
        {
            this.getContentPane().add(toolBar, BorderLayout.NORTH);
            this.validate();
        }
        else
        {
            SwdlLogger.error(FILE, "Attempted to show toolbar - it doesn't exist!");
        }
    }

    // Removes the tool bar.
    public void hideToolBar()
    {
        if (toolBar != null)
        {
            this.getContentPane().remove(toolBar);
            this.validate();
        }
        else
        {
            SwdlLogger.error(FILE, "Attempted to hide toolbar - it doesn't exist!");
        }
    }

//////////////////// PULLDOWN MENU CODE //////////////////////////////////////
    // Add a menu to the menu bar of this window.
    public void addPulldownMenu(String menuName, String menuAccel)
    {
        // Check to see if first menu being added.
        if (this.getJMenuBar() == null)
        {
            // The menu bar is created by the first menu added.
            this.setJMenuBar(new JMenuBar());
        }

        // Do not bother to add a menu already present, if already present that
        // window already has that menu.
        JMenu jmenu = pulldownMenuCache.get(menuName);
        // A duplicate name returns silently and keeps the first menu and its mnemonic. The key is
        // the untranslated name.
        if (jmenu != null)
        {
            return;
        }

        String menuNameToUse = Translator.defaultTranslate(1, menuName);
        jmenu = new JMenu(menuNameToUse);

        // Set the Hot Key.
        String hotKey = Translator.defaultTranslate(1, menuAccel);
        // Only the first character of the translated accelerator is used. Null or empty means no
        // mnemonic.
        if ((hotKey != null) && (!hotKey.equals("")))
        {
            jmenu.setMnemonic(hotKey.charAt(0));
        }

        // Disabled until an item is added.
        jmenu.setEnabled(false);

        // Cache it and add to menu bar.
        pulldownMenuCache.put(menuName, jmenu);
        // Menus appear in the bar in the order they are added.
        this.getJMenuBar().add(jmenu);
    }

    // Add a separator line for menu items.
    public void addMenuItemSeparator(String menuName)
    {
        if (menuName != null)
        {
            JMenu jmenu = pulldownMenuCache.get(menuName);
            if (jmenu != null)
            {
                jmenu.addSeparator();
            }
            else
            {
                SwdlLogger.warn(FILE, "Couldn't find menu " + menuName);
            }
        }
        else
        {
            // Null menuName targets the popup menu. popupMenu is never assigned in this class, so
            // it must be set before such a call.
            popupMenu.addSeparator();
        }
    }

    // Add a menu item to a specific menu.
    public void addPulldownMenuItem(String menuName, UIMenuItem menuItem, String statusBarText)
    {
        // menuItem must not be null. The item cache is keyed by item text, so a later item with
        // the same text replaces the earlier cache entry while both stay in the menu. The drag
        // listener is attached even when the menu was not found.
        SwdlLogger.debug(FILE, "Adding menu item " + menuItem.getText() + " to " + menuName);
        JMenu jmenu = pulldownMenuCache.get(menuName);
        if (jmenu == null)
        {
            SwdlLogger.error(FILE, "Couldn't find menu " + menuName + " while adding " +
                    menuItem.getText());
        }
        else
        {
            // Cache it.
            pulldownMenuItemCache.put(menuItem.getText(), menuItem);

            // Add it.
            jmenu.add(menuItem);

            // Re-enable this menu (in case it was disabled when it has no items).
            jmenu.setEnabled(true);
        }

        // Add a MenuDragListener to handle status bar messages.
        menuItem.addMenuDragMouseListener(new MyMenuDragClass(statusBarText));
    }

    /**
     * Shows the item's text in the status bar on enter or drag and puts the saved message back on
     * exit or release. A status bar must exist before the item is hovered, since getMessage is
     * called on it directly.
     */
    class MyMenuDragClass implements MenuDragMouseListener
    {
        /* * The menu item status message.
         */
        protected final String statusBarText;

        /* * The saved status text we overwrite by the targeted text.
         */
        protected String statusMessage;

        /* * constructor.
         * @param localString targeted string message for status bar.
         */
        MyMenuDragClass(String localString)
        {
            statusBarText = localString;
        }

        /* * called when mouse enter.
         * @param event the mouse event.
         */
        public void menuDragMouseEntered(MenuDragMouseEvent event)
        {
            // Saved before being overwritten so exit can restore it.
            statusMessage = statusBar.getMessage();
            updateStatusBar(statusBarText);
        }

        /* * called when mouse exit.
         * @param event the mouse event.
         */
        public void menuDragMouseExited(MenuDragMouseEvent event)
        {
            updateStatusBar(statusMessage);
        }

        /* * called when mouse drag.
         * This is event is like mouse enter.
         * @param event the mouse event.
         */
        public void menuDragMouseDragged(MenuDragMouseEvent event)
        {
            statusMessage = statusBar.getMessage();
            updateStatusBar(statusBarText);
        }

        /* * called when mouse released.
         * This is event is like mouse exit.
         * @param event the mouse event.
         */
        public void menuDragMouseReleased(MenuDragMouseEvent event)
        {
            updateStatusBar(statusMessage);
        }
    }

    // Add a tabbed panel to this window. The user can add several.
    public void addTab(String tabId, String tabName)
    {
        // Any center component that is not a tabbed pane, including a field-group scroll pane, is
        // replaced by a new JTabbedPane. An existing tabbed pane keeps its tabs.
        boolean addTabNeeded = false;
        // the center component can be anything as long as it can contain other
        // components
        // check if it is a JTabbedPane, if not , remove and add one
        if (centerComponent == null)
        {
            addTabNeeded = true;
        }
        else if (!(centerComponent instanceof JTabbedPane))
        {
            SwdlLogger.debug(FILE, "addTab: Removing the center component to add a JTabbedPane ...");
            removeCenterComponent();
            addTabNeeded = true;
        }
        // Construct a tabbed pane.
        if (addTabNeeded)
        {
            setCenterComponent(new JTabbedPane());
        }

        GridBagLayout layoutManager = new GridBagLayout();
        GridBagConstraints fieldConstraints = new GridBagConstraints();
        fieldConstraints.insets = new Insets(5, 5, 5, 5);
        fieldConstraints.gridx = 0;
        // -1 is GridBagConstraints.RELATIVE, so each group goes below the previous one in column
        // 0. weightx gives groups the spare width; weighty 0 keeps them at preferred height,
        // top-left.
        fieldConstraints.gridy = -1;
        fieldConstraints.weightx = 100.0;
        fieldConstraints.weighty = 0.0;
        fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
        fieldConstraints.fill = GridBagConstraints.HORIZONTAL;

        // Cache these base constraints for each tab.
        groupLayoutTable.put(tabId, layoutManager);
        groupConstraintsTable.put(tabId, fieldConstraints);

        // new tab panel for the new group
        JPanel newPanel = new JPanel();
        newPanel.setLayout(layoutManager);

        // wrap the new group in a scroll pane.
        JScrollPane jsp = new JScrollPane(newPanel);
        
        ((JTabbedPane) centerComponent).addTab(Translator.defaultTranslate(2,tabName), jsp);

        // Only the inner panel is cached, not its scroll pane. A repeated tabId overwrites the
        // entry, and the earlier tab can no longer be reached by id.
        windowTabCache.put(tabId, newPanel);
    }

    // Removes a tab.
    public void removeTab(String tabId)
    {
        JPanel thePanel = windowTabCache.get(tabId);
        if (thePanel != null)
        {
            // The caches are cleared only when the center is a tabbed pane.
            if (centerComponent instanceof JTabbedPane)
            {
                ((JTabbedPane)centerComponent).remove(SwingUtilities.getAncestorOfClass(JScrollPane.class, thePanel));
                groupLayoutTable.remove(tabId);
                groupConstraintsTable.remove(tabId);
                windowTabCache.remove(tabId);
            }
            else
            {
                SwdlLogger.info(FILE, "removeTab: center panel is not a tabbed pane!");
            }
        }
        else
        {
            SwdlLogger.warn(FILE, "cannot find tab: " + tabId + " to remove!");
        }
    }

    // Get tab by name.
    public JPanel getTabByName(String tabID)
    {
        return windowTabCache.get(tabID);
    }

    // Add a field groups to the main window or current tab which is added
    // to the center component.
    public void addFieldGroup(UIConfigGroup fieldGroup)
    {
        // The current center is reused only if it is a JScrollPane. Otherwise, whether null,
        // tabbed or anything else, it is replaced by a new scroll pane around a fresh GridBag
        // panel.
        boolean addScrollPaneNeeded = false;
        Container aContainer = fieldGroup.getContainer();

        // the center component can be anything as long as it can contain other
        // components
        // check if it is not a JTabbedPane, if not , remove and add a scrollpane
        // this is needed in case default main panel is not yet the one to contain
        // the field groups
        if (centerComponent == null)
        {
            addScrollPaneNeeded = true;
        }
        else if (centerComponent instanceof JTabbedPane ||
                !(centerComponent instanceof JScrollPane))
        {
            SwdlLogger.debug(FILE, "addFieldGroup - Removed center component to add Field Groups!");
            removeCenterComponent();
            addScrollPaneNeeded = true;
        }

        if (addScrollPaneNeeded)
        {
            gridbag = new GridBagLayout();
            cons = new GridBagConstraints();
            cons.insets = new Insets(5, 5, 5, 5);
            cons.gridx = 0;
            cons.gridy = -1;
            cons.weightx = 100.0;
            cons.weighty = 0.0;
            cons.anchor = GridBagConstraints.NORTHWEST;
            cons.fill = GridBagConstraints.HORIZONTAL;

            // the field groups might not fit vertically in viewable area of
            // window, use scrollpane
            JPanel defaultPanel = new JPanel(gridbag);
            setCenterComponent(new JScrollPane(defaultPanel));
        }

        
        // Relies on the gridbag and cons created by the call that built the current scroll pane.
        gridbag.setConstraints(aContainer, cons);

        // Add the group to the view of the scroll pane.
        ((Container)((JScrollPane)centerComponent).getViewport().getView()).add(aContainer);
        // Recorded in both the scroll-pane and tab modes.
        groupsInWindow.addElement(fieldGroup);

        // Resizes the window to fit the new group. The tab variant does not pack.
        this.pack();
    }

    // get the Look and feel constants and add the tab to the currently
    // specified panel.
    public void addFieldGroup(UIConfigGroup fieldGroup, String panelID)
    {
        // panelID must come from an earlier addTab.
        Container aContainer = fieldGroup.getContainer();

        // Panel must be a tabbed panelcreated by addTab().
        JPanel panel = windowTabCache.get(panelID);
        if (panel != null)
        {
            GridBagLayout layoutManager = groupLayoutTable.get(panelID);
            GridBagConstraints fieldConstraints = groupConstraintsTable.get(panelID);
            if ((layoutManager != null) && (fieldConstraints != null))
            {
                layoutManager.setConstraints(aContainer, fieldConstraints);
                panel.add(aContainer);
                groupsInWindow.addElement(fieldGroup);
            }
            else
            {
                SwdlLogger.error(FILE, "cannot get layout info for tab: " + panelID +
                        " in addFieldGroup!");
            }
        }
        else
        {
            SwdlLogger.error(FILE, "cannot find tab: " + panelID + " to add Field Group!");
        }
    }

    // Allows removing a field group.
    public void removeFieldGroup(UIConfigGroup aConfigGroup)
    {
        // center panel should be a scrollpane.
        if ((centerComponent != null) && (centerComponent instanceof JScrollPane))
        {
            ((Container)((JScrollPane)centerComponent).getViewport().getView()).remove(aConfigGroup.getContainer());
            // Removes the first equal element, or does nothing if absent. No validate or repaint
            // follows.
            groupsInWindow.removeElement(aConfigGroup);
        }
        else
        {
            // should not happen
            SwdlLogger.error(FILE, "removeFieldGroup: center panel not a JScrollPane!");
        }
    }

    public void removeFieldGroup(UIConfigGroup fieldGroup, String panelID)
    {
        JPanel panel = windowTabCache.get(panelID);
        if (panel != null)
        {
            panel.remove(fieldGroup.getContainer());
            groupsInWindow.removeElement(fieldGroup);
        }
        else
        {
            SwdlLogger.error(FILE, "cannot find tab: " + panelID + " to remove Field group!");
        }
    }

//////////////////////////// STATUS BAR CODE //////////////////////////////////////
    // Add an Status Bar to this window.
    public void addStatusBar()
    {
        // Only create one Status Bar per window.
        if (statusBar == null)
        {
            // Only the first call creates a bar. Later calls of either overload are ignored.
            statusBar = new UIStatusBar();
            bottomPanel.add(statusBar, BorderLayout.SOUTH);
        }
    }

    // Add a Status Bar, passing the flag to its constructor.
    public void addStatusBar(boolean keys)
    {
        // Only create one Status Bar per window.
        if (statusBar == null)
        {
            statusBar = new UIStatusBar(keys);
            bottomPanel.add(statusBar, BorderLayout.SOUTH);
        }
    }

    public void addStatusBar(UIStatusBar statusBar)
    {
    	// Only stores the reference. It is not placed in the bottom panel until showStatusBar, and
    	// any earlier bar is not removed.
    	this.statusBar = statusBar;
    }
    
    /* * Show the Status Bar if hidden.
     * The last message sent to the Status Bar is re-used.
     * Also note that a statut bar must have already been added to the window.
     */
    public void showStatusBar()
    {
        if (statusBar != null)
        {
            // Adding a component that already has a parent moves it, so repeated calls do not
            // duplicate it.
            bottomPanel.add(statusBar, BorderLayout.SOUTH);
            this.validate();
        }
        else
        {
            SwdlLogger.error(FILE, "Attempted to show status bar - it doesn't exist!");
        }
    }

    /* * Hides the Status Bar if shown.
     * The last status bar message is re-used if show again.
     * Also note that its the same status bar (not cleaned). It is just hidden
     * Also note a status bar must have already been added to the window.
     */
    public void hideStatusBar()
    {
        if (statusBar != null)
        {
            bottomPanel.remove(statusBar);
            this.validate();
        }
        else
        {
            SwdlLogger.error(FILE, "Attempted to hide status bar - it doesn't exist!");
        }
    }

    /* * Called to update the Status bar with a mode message.
     * Also note a statut bar must have already been added to the window.
     */
    public void updateStatusBarMode(String message)
    {
        // Mode and regular messages are both translated with category 7.
        if (statusBar != null)
        {
            // Update the screen.
            statusBar.updateMode(Translator.defaultTranslate(7, message));
            statusBar.repaint();
        }
        else
        {
            // This is strange.
            SwdlLogger.error(FILE, "Attempted to update status bar - it doesn't exist!  Message: " +
                    message);
        }
    }

    /* * Clear the Mode Screen of the Status Bar.
     * Also note a statut bar must have already been added to the window.
     */
    public void clearStatusBarMode()
    {
        if (statusBar != null)
        {
            // Update the screen with an empty message.
            statusBar.updateMode("");
            statusBar.repaint();
        }
        else
        {
            // This is strange.
            SwdlLogger.error(FILE, "Attempted to clear status bar - it doesn't exist!");
        }
    }

    /* * Called to update the Status bar with a regular message.
     * Also note a statut bar must have already been added to the window.
     */
    public void updateStatusBar(String message)
    {
        if (statusBar != null)
        {
            // Update the screen.
            statusBar.update(Translator.defaultTranslate(7, message));
            statusBar.repaint();
        }
        else
        {
            // This is strange.
            SwdlLogger.error(FILE, "Attempted to update status bar - it doesn't exist!  Message: " +
                    message);
        }
    }

    /* * Clear the screen of the Status Bar.
     * Also note a statut bar must have already been added to the window.
     */
    public void clearStatusBar()
    {
        // Cleared with a run of spaces, unlike the mode field, which gets an empty string.
        if (statusBar != null)
        {
            // Update the screen with an empty message.
            statusBar.update("        ");
            statusBar.repaint();
        }
        else
        {
            // This is strange.
            SwdlLogger.error(FILE, "Attempted to clear status bar - it doesn't exist!");
        }
    }

    public UIStatusBar getStatusBar()
    {
        return statusBar;
    }

    // Handle field focus.
    public void fieldFocusGained(UIFocusLostListener field, Component component)
    {
        // Called when the focus moves to another field within this window.
        if (currentFocus != field)
        {
            SwdlLogger.info(FILE, "new field has focus in window");
            UIFocusLostListener oldField = currentFocus;
            focusOwner = component;
            currentFocus = field;
            if (oldField != null)
            {
                oldField.fieldFocusLost();
            }
        }
    }

    public Object getFocusField()
    {
        return (currentFocus);
    }

    // Add a tool bar item to the panel of this window.
    public void addToolBarItem(UIButton button, String ImageFileName, String commandName,
            String tooltip)
    {
        // The cache key and the log use the untranslated button text.
        String menuNameToUse = button.getText();
        String statusBarText = commandName;

        // Check to see if first menu being added. If so, get a tool bar.
        if (toolBar == null)
        {
            // The first item creates a fixed tool bar already placed in the north, so showToolBar
            // is not needed.
            toolBar = new JToolBar();
            toolBar.setFloatable(false);
            this.getContentPane().add(toolBar, BorderLayout.NORTH);
        }

        SwdlLogger.debug(FILE, "Adding toolbar item " + menuNameToUse);
        Translator.defaultTranslate(1, menuNameToUse);
        // Add the icon image if any.
        if ((ImageFileName != null) && (!ImageFileName.equals("")))
        {
            // A named but absent file still shows the default image.
            button.setIcon(ImageFactory.getImage(ImageFileName));
        }
 
        // Set the size of the button.
        button.setPreferredSize(toolBarButtonSize);

        // Add the tool tip if any.
        button.setToolTipText(Translator.defaultTranslate(6, tooltip));

        // Cache it.
        toolBarButtonCache.put(menuNameToUse, button);
        // All buttons share the window's statusMessage field for save and restore, and all share
        // one 100x25 Dimension as preferred size. A status bar must exist before a button is
        // hovered.
        button.addMouseListener(new MouseAdapter()
                {
                    public void mouseEntered(MouseEvent e)
                    {
                        statusMessage = statusBar.getMessage();
                        updateStatusBar(statusBarText);
                    }

                    public void mouseExited(MouseEvent e)
                    {
                        updateStatusBar(statusMessage);
                    }
                });

        // Add it.
        toolBar.add(button);
    }
}
