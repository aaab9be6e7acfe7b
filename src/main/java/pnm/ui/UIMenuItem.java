package pnm.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenuItem;

import pnm.util.PnmActiveObject;
import pnm.util.PnmEventDistributor;
import pnm.util.Translator;

import swdl.Bridge.events.EventManager;
import swdl.Util.SwdlLogger;

/**
 * Menu item that posts a configured event when clicked. Each item gets a number from a shared
 * counter.
 */
public class UIMenuItem extends JMenuItem implements ActionListener,
                                                     FocusListener,
                                                     UIFocusLostListener,
                                                     UIComponentIfc
{
    private static final String FILE = "UIMenuItem";
    /**
     * Shared by all menu items; numbering starts at 0.
     */
    private static int c_id = 0;

    private int id = 0;
    private Vector<UIFocusGainedListener> focusListeners = null;
    private String eventName;
    private Object[] eventAttrs;
    private PnmActiveObject eventDestination;

    public UIMenuItem(String label)
    {
        super(Translator.defaultTranslate( 3,
                                           label));
        // toString returns this number, so log messages identify the item by it.
        id = getId();
        addActionListener(this);
        setSize(new Dimension(label.length(), 1));
    }

    /**
     * Assigns a unique ID to this object.
     * This method is synchronized to prevent two similar IDs from
     * being generated.
     * @return int  the unique ID generated for a menu item
     */
    static public synchronized int getId()
    {
        // Synchronized on the class so two items never get the same number. Past Integer.MAX_VALUE
        // the counter wraps to negative.
        return c_id++;
    }

    public String toString()
    {
        return Integer.toString(id);
    }

    /**
     * Replaces only the attributes. Unless an event name was set through the other overload, a
     * click only logs an error.
     */
    public void setButtonEvent(Object[] eventAttrs)
    {
        this.eventAttrs = eventAttrs;
    }

    public void setButtonEvent(PnmActiveObject destination,
                               String eventName,
                               Object[] eventAttrs)
    {
        this.eventName = eventName;
        this.eventAttrs = eventAttrs;
        this.eventDestination = destination;
    }

    /**
     * Overrides the empty implementation of actionPerformed defined by the
     * ActionListener interface. As this method is invoked, fetches the event
     * and attributes that have been configured for this button's action.
     * @param e The event sent when this button is pressed, which is ignored
     *          by this method.
     */
    public void actionPerformed(ActionEvent e)
    {
        // The destination is passed on as stored, so it may be null.
        if(eventName != null)
        {
            // generate event implied by button's click
            PnmEventDistributor.generateEvent(
                EventManager.createEvent(eventName, eventAttrs),
                eventDestination);
        }
        else
        {
            SwdlLogger.error(FILE,
                       "No event defined for menu item - " + this);
        }
    }
    
    /*======================================================================
     * Focus handling methods.
     *======================================================================
     */

    /**
     * Subscribe to notifications when this component gains focus.
     */
    public void addUIFocusListener(UIFocusGainedListener listener)
    {
        // Registers as focus listener only once, when the first subscriber arrives.
        if(focusListeners == null)
        {
            addFocusListener(this);
            this.focusListeners = new Vector<UIFocusGainedListener>();
        }
        focusListeners.addElement(listener);
    }

    /**
     * Stops receiving focus events.
     */
    public void ignoreFocusEvents()
    {
        // if no listeners, don't bother.
        if(focusListeners != null)
        {
            // Subscribers are kept, and later calls to addUIFocusListener do not register again,
            // because the vector already exists.
            removeFocusListener(this);
        }
    }

    public void fieldFocusLost()
    {
    }

    /**
     * Method called when the UI components for this field losses the focus.
     * @param e the event generated as the focus is changing
     */
    public void focusLost(FocusEvent e)
    {
    }
    
    /**
     * Method called when the UI components for this field gain the focus.
     * Posts a focus gained event to all the interested listeners.
     * @param e the event generated as the focus is changing
     */
    public void focusGained(FocusEvent e)
    {
        // This runs only after registration, so focusListeners is non-null here. The item is
        // passed as both arguments.
        Enumeration enumeration = focusListeners.elements();
        while(enumeration.hasMoreElements())
        {
            ((UIFocusGainedListener)enumeration.nextElement()).fieldFocusGained(this, this);
        }
    }

    /**
     * Requests this component's graphic representation, so that it can be
     * rendered by a UI container.
     * @return Component the component that renders this field.
     */
    public Component getComponent()
    {
        return this;
    }

}
