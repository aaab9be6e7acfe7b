package pnm.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.Enumeration;

import javax.swing.JButton;

import pnm.util.PnmActiveObject;
import pnm.util.PnmEvent;
import pnm.util.PnmEventDistributor;
import pnm.util.Translator;

import swdl.Bridge.events.EventManager;
import swdl.Util.SwdlLogger;

/**
 * UIButton represents a ASN-specific button.
 */
public class UIButton extends JButton implements ActionListener,
		java.awt.event.FocusListener, UIFocusLostListener, pnm.ui.UIComponentIfc {

	/**
	 * Unique among UIButton instances because getId is synchronized; an id is never reused.
	 */
	private static final long serialVersionUID = 1069033464439659985L;

	private static final String FILE = "UIButton";

	private static int c_id = 0;

	private int id = 0;

	private java.util.Vector<UIFocusGainedListener> focusListeners = null;

	private PnmEvent event;

	private String eventName;

	private Object[] eventAttrs;

	private PnmActiveObject eventDestination;

	public UIButton(String text) {
		super(Translator.defaultTranslate(1, text));
		// Only toString uses the id, so log messages name the button by its creation number.
		id = getId();
		addActionListener(this);
		// The width is the character count of the untranslated text, not a pixel size; "OK" gives
		// 2 by 1.
		setSize(new Dimension(text.length(), 1));
	}

	public static synchronized int getId() {
		return c_id++;
	}

	@Override
	public String toString() {
		return Integer.toString(id);
	}

	/**
	 * Set the attributes of the event which will be generated when this button
	 * is pressed. The event is only recreated if an event name is already set.
	 */
	public void setButtonEvent(Object[] eventAttrs) {
		this.eventAttrs = eventAttrs;
		// Without a name no event can be built, so the attributes are stored but the previous
		// event stays. The destination is never changed here.
		if (eventName != null)
			event = EventManager.createEvent(eventName, this.eventAttrs);
	}

	/**
	 * Set the event which will be generated when this button is pressed.
	 */
	public void setButtonEvent(PnmEvent event) {
		this.event = event;
		this.eventName = this.event.getEventName();
		this.eventAttrs = this.event.getAttributeValues();
	}

	/**
	 * Set the event which will be generated when this button is pressed and
	 * the object it is sent to.
	 */
	public void setButtonEvent(PnmActiveObject eventDestination,
			String eventName, Object[] eventAttrs) {
		this.eventName = eventName;
		this.eventAttrs = eventAttrs;
		this.eventDestination = eventDestination;
		this.event = EventManager.createEvent(this.eventName, this.eventAttrs);
	}

	/**
	 * Set the event which will be generated when this button is pressed.
	 */
	public void setButtonEvent(PnmActiveObject eventDestination, PnmEvent event) {
		this.eventDestination = eventDestination;
		this.event = event;
		this.eventName = this.event.getEventName();
		this.eventAttrs = this.event.getAttributeValues();
	}

	/**
	 * Called when the button is pressed.
	 */
	public void actionPerformed(ActionEvent event) {
		// Every overload that sets a name also sets the event, so a name means an event is
		// configured. The destination may still be null if only the single PnmEvent overload was
		// used.
		if (eventName != null) {
			PnmEventDistributor.generateEvent(this.event, eventDestination);
		} else {
			SwdlLogger.warn(FILE, "No event defined for button - " + this);
		}
	}

	/**
	 * Add a listener for the UIFocusListener events. Both objects passed to
	 * the call-back (UIFocusGainedListener) are the UIButton itself.
	 */
	public void addUIFocusListener(UIFocusGainedListener listener) {
		// This button becomes its own focus listener once, on the first call. After
		// ignoreFocusEvents, later calls only add to the list and do not register it again.
		if (focusListeners == null) {
			addFocusListener(this);
			focusListeners = new java.util.Vector<UIFocusGainedListener>();
		}
		focusListeners.addElement(listener);
	}

	/**
	 * Stop listening for focus events of this button.
	 */
	public void ignoreFocusEvents() {
		if (focusListeners != null) {
			removeFocusListener(this);
		}
	}

	/**
	 * Inform all listeners that we gained focus.
	 */
	public void focusGained(FocusEvent event) {
		// Non-null here: this is only registered as a focus listener together with creating the
		// list.
		Enumeration enumeration = focusListeners.elements();
		while (enumeration.hasMoreElements()) {
			UIFocusGainedListener listener = (UIFocusGainedListener) enumeration
					.nextElement();
			listener.fieldFocusGained(this, this);
		}
	}

	public void fieldFocusLost() {
	}

	public void focusLost(java.awt.event.FocusEvent e) {
	}

	public Component getComponent() {
		return this;
	}
}
