package pnm.ui;

import java.awt.Component;
import java.util.Enumeration;

import pnm.config.core.StringAttributeType;
import pnm.config.core.UnicodeStringAttributeType;
import pnm.util.OperationHandlerIfc;
import pnm.util.PnmActiveObject;
import pnm.util.PnmApplicationIfc;
import pnm.util.PnmEventDistributor;
import pnm.util.Translator;

import swdl.Bridge.events.EventManager;
import swdl.Util.SwdlLogger;

/**
 * This is the base user-interface class used for configuration panels with
 * a label. Subclasses of this class implement individual types of user
 * interfaces such as text entry fields and selection fields.
 */
public class UIConfigField implements pnm.config.misc.Constants,
		UIConfigFieldIfc, java.awt.event.FocusListener, UIFocusLostListener {

	private static final String FILE = "UIConfigField";

	/**
	 * A separate sequence from the one in UIButton.
	 */
	private static int c_id = 0; // Id Counter

	protected static final java.awt.Toolkit c_toolkit = java.awt.Toolkit
			.getDefaultToolkit();

	private UILabel label = null;

	private final String id;

	protected Object windowId; // Used to lock the window when an event is generated.

	protected boolean isEditable;

	protected boolean isEnabled; // Used to intersect parent enables

	protected boolean doValidation;

	protected boolean showIndicator;

	protected PnmActiveObject callbackObject = null;

	protected Object operationHandler = null;

	protected PnmApplicationIfc applicationInterface = null;

	protected String enterEvent = null;

	protected boolean forceValueChanged = false;

	private java.util.Vector<UIButton> controlledButtons = null;

	protected java.util.Vector<UIFocusGainedListener> focusListeners = null;

	protected String field_type = null;

	// Constructor
	public UIConfigField(String text, boolean isEd, boolean doVal,
			boolean showInd) {
		// Starts enabled, so the widget state follows isEditable alone until setEnabled is called.
		isEnabled = true;
		isEditable = isEd;
		doValidation = doVal;
		showIndicator = showInd;
		// Without text there is no label: getLabel returns null and setHelpText does nothing.
		if (text != null) {
			String configItemName = Translator.defaultTranslate(3, text);
			if (showIndicator) {
				// The label starts with indicator 0.
				label = new UILabel(configItemName,
						UIConfigGroup.getIndicator(0), 0);
			} else {
				label = new UILabel(configItemName);
			}
			// 0 is SwingConstants.CENTER.
			label.setVerticalTextPosition(0);
		}
		// The prefix lets toString tell fields apart from buttons in log messages.
		id = "UIConfigField" + getId();
	}

	private static synchronized int getId() {
		return (c_id++);
	}

	public String toString() {
		return id;
	}

	/**
	 * Use the internal label to set a tool-tip for help-text.
	 * 
	 * @param helpText
	 *            The help-text as specified in MoDef.
	 * 
	 */
	public void setHelpText(String helpText) {
		if (label != null) {
			String translatedText = Translator.defaultTranslate(6, helpText);
			label.setToolTipText(translatedText);
		}
	}

	/**
	 * Get the callback object.
	 */
	public PnmActiveObject getCallbackObject() {
		return callbackObject;
	}

	/**
	 * Set the callback object which is to receive events generated when the
	 * value of the UI component changes. If the window object implements the
	 * PnmWindowIfc, it is locked when a value changed event is generated.
	 */
	public void setCallbackObject(PnmActiveObject object, Object windowId) {
		this.callbackObject = object;
		// Shares windowId with setOperationHandler; whichever call comes last decides the window.
		this.windowId = windowId;
	}

	public void setEnterEvent(String eventName) {
		enterEvent = eventName;
	}

	/**
	 * Get the operation handler.
	 */
	public Object getOperationHandler() {
		return operationHandler;
	}

	/**
	 * Set the operation handler.
	 */
	public void setOperationHandler(Object handler, Object window) {
		operationHandler = handler;
		windowId = window;
	}

	/**
	 * This method gets the application interface object for the ConfigField.
	 */
	public PnmApplicationIfc getApplicationInterface() {
		return applicationInterface;
	}

	/**
	 * This method sets the application interface object for the ConfigField.
	 * This interface object would be supplied to the operation manager, when
	 * the notification is generated for the focus-gained event
	 */
	public void setApplicationInterface(
			PnmApplicationIfc applicationInterface) {
		this.applicationInterface = applicationInterface;
	}

	/**
	 * Add a button whose event attributes will be set to this field's callback
	 * object. When the field gains focus, the control buttons are enabled and
	 * their events are set up with the current callback object.
	 */
	public void attachControlledButton(UIButton button) {
		if (controlledButtons == null) {
			controlledButtons = new java.util.Vector<UIButton>();
		}
		controlledButtons.addElement(button);
		// Focus moving onto the button to press it is then not reported to the button's own focus
		// listeners.
		button.ignoreFocusEvents(); // Don't need to know this button has focus.
	}

	/**
	 * Get the label for the config field, or null if the field has no label.
	 */
	public Component getLabel() {
		return label;
	}

	/**
	 * A configuration item has been entered. This method will generate the
	 * enter event associated with this field.
	 */
	protected void generateEnterEvent() {
		// Both are required; the event carries no attributes.
		if (callbackObject != null && enterEvent != null) {
			SwdlLogger.debug(FILE, "Generating enter event");
			PnmEventDistributor.generateEvent(EventManager.createEvent(enterEvent, null), callbackObject);
		}
	}

	/**
	 * Generate a "value changed" event to the caller object.
	 */
	protected void generateValueChanged(java.lang.Object value) {
		if (callbackObject != null) {
			// The window is locked only when there is a callback object and the window implements
			// PnmWindowIfc.
			if ((windowId != null) && (windowId instanceof PnmWindowIfc)) {
				((PnmWindowIfc) windowId).lockWindow();
			}
			SwdlLogger.debug(FILE, "Generating value changed event");
			// The new value is the event's only attribute.
			Object[] attrs = { value };
			PnmEventDistributor.generateEvent(EventManager.createEvent("fld2__value_change", attrs), callbackObject);
		}
	}

	/**
	 * Set the indicator for the configuration item.
	 * 
	 * @param indicatorType
	 *            the indicator type, 0 to 3
	 */
	public void setIndicator(int indicatorType) {
		// When showIndicator is false the request is ignored.
		if (showIndicator && label != null) {
			switch (indicatorType) {
			case 0:
			case 1:
			case 2:
			case 3:
				label.setIcon(UIConfigGroup.getIndicator(indicatorType));
				break;
			default:
				SwdlLogger.error(FILE, "Invalid indicator type "
						+ indicatorType);
			}
		}
	}

	/**
	 * return the current value
	 */
	public Object getValue() {
		// Base defaults. Subclasses must return a real component from getComponent, because
		// addUIFocusListener and requestFocus call methods on it.
		return null;
	}

	/**
	 * Get the component that is actually added to the panel. The component may
	 * be a container, e.g. a JPanel, which holds more than one actual
	 * component.
	 */
	public Component getComponent() {
		return null;
	}

	/**
	 * Set the current value of the widget using a String; numbers should be
	 * converted to a string before being used here.
	 */
	public void setValue(String value) {
	}

	/**
	 * Set the current value of the widget using an Object; numbers should be
	 * converted to an Integer before being used here.
	 */
	public void setValue(Object value) {
	}

	/**
	 * Clear any value the field might contain.
	 */
	public void clear() {
	}

	/**
	 * set the sensitive state for the component
	 */
	public void setState(boolean state) {
	}

	/**
	 * set the items which are used to set up selection lists. For an option
	 * menu of booleans, the list should contain a String and an Integer, where
	 * the String value will be shown to the user for selection. The unique
	 * Integer will be assigned to the option menu's widget value if the user
	 * selects the corresponding option.
	 */
	public void setItems(java.util.Vector labels, java.util.Vector values,
			java.lang.Integer initialValue) {
	}

	/**
	 * set the items which are used to set up selection lists. For an option
	 * menu of booleans, the list should contain a String and an Integer, where
	 * the String value will be shown to the user for selection. The unique
	 * Integer will be assigned to the option menu's widget value if the user
	 * selects the corresponding option. The caller should provide the index of
	 * the page which is being set.
	 */
	public void setItems(java.util.Vector labels, java.util.Vector values,
			java.lang.Integer initialValue, int index) {
	}

	/**
	 * Push an item to the field's list.
	 */
	public void pushItem(java.lang.String itemString, Object itemObject) {
	}

	/**
	 * Pop an item from the field's list; returns its value.
	 */
	public java.lang.Object popItem() {
		return null;
	}

	/**
	 * set the current value of the widget
	 */
	public void setValue(java.lang.Integer currentValue) {
	}

	/**
	 * Clear any items from the option menu.
	 */
	public void clearItems() {
	}

	/**
	 * Get any other components which make up this config field, other than the
	 * primary component itself. The primary component is the one which gets
	 * focus-gain and focus-lost events. The additional components are given
	 * this field as focus listener in addUIFocusListener.
	 */
	public java.util.Vector getAdditionalComponents() {
		return null;
	}

	/**
	 * This method is used to find out if the value passed in has any unicode
	 * characters.
	 * 
	 * @param value
	 *            the value to check
	 * @return true if unicode character present, false if not
	 */
	public boolean isUTF8Value(String value) {
		byte[] utf8Bytes = null;

		try {
			utf8Bytes = value.getBytes("UTF8");
		} catch (Exception e) {
			utf8Bytes = null;
		}
		// The UTF-8 bytes are decoded with the platform default charset; true means that round
		// trip changed the string.
		String utf8String = new String(utf8Bytes);
		return !(utf8String.equals(value));
	}

	/**
	 * This method is used to find out whether the field type passed in is
	 * unicode.
	 * 
	 * @param fieldType
	 *            the value to check - field type
	 * @return true if field is unicode, false if not
	 */
	public boolean isUnicodeStringField(String fieldType) {
		if (fieldType != null) {
			StringAttributeType asnDefnType = StringAttributeType
					.getByKeys(fieldType);
			UnicodeStringAttributeType unicodeASNDefnType = UnicodeStringAttributeType
					.getByKeys(fieldType);

			// A type counts as unicode only if both lookups know it; a miss in either gives false.
			if ((asnDefnType == null) || (unicodeASNDefnType == null)) {
				SwdlLogger.debug(FILE, "isUnicodeString? No, Just string,  "
						+ fieldType);
				return false;
			}

			SwdlLogger.debug(FILE, "isUnicodeString? Yes, unicode string,  "
					+ fieldType);
		} else {
			SwdlLogger.debug(FILE,
					"isUnicodeString? No, field type not available,  "
							+ fieldType);
			return false;
		}

		return true;
	}

	/**
	 * Store the fieldtype in a variable
	 * 
	 * @param fieldType
	 *            the value of the field type
	 */
	public void setFieldType(String fieldType) {
		this.field_type = fieldType;
	}

	/**
	 * 
	 * Called when a field has lost focus. Disable enabled control buttons.
	 */
	public void fieldFocusLost() {
		setControlledButtons(false);
	}

	/**
	 * Set the state of the group's control entry buttons. If the state is set
	 * to true, the buttons' event attributes are set to this field's callback
	 * object.
	 */
	public void setControlledButtons(boolean state) {
		if (controlledButtons != null) {
			Enumeration enumeration = controlledButtons.elements();
			while (enumeration.hasMoreElements()) {
				UIButton button = (UIButton) enumeration.nextElement();
				// Make sure that we're pointing to the correct event.
				if (state) {
					// The attribute is refreshed on every focus gain. A button shared by several
					// fields therefore acts on the field that last gained focus.
					Object[] attrs = { callbackObject };
					button.setButtonEvent(attrs);
				}
				// Buttons are disabled on focus loss and enabled on focus gain.
				button.setEnabled(state);
			}
		}
	}

	/**
	 * Set the isEnabled flag; the component's state is the combination of
	 * this flag and the configField's editable flag.
	 */
	public void setEnabled(boolean state) {
		isEnabled = state;
		// The widget is usable only when both flags are true; enabled but not editable stays
		// disabled.
		setState((isEnabled && isEditable));
	}

	/**
	 * Call this method to cause a component in the panel to become editable or
	 * not. Additional components which are config fields get the same editable
	 * flag.
	 */
	public void setEditable(boolean state) {
		isEditable = state;
		java.util.Vector addComponents = getAdditionalComponents();
		if (addComponents != null) {
			Enumeration enumeration = addComponents.elements();
			while (enumeration.hasMoreElements()) {
				Object obj = enumeration.nextElement();
				// Only additional components that are config fields take the flag, recursively
				// through their own additional components.
				if (obj instanceof UIConfigField) {
					UIConfigField cfgField = (UIConfigField) obj;
					cfgField.setEditable(state);
				}
			}
		}
		setState((isEnabled && isEditable));
	}

	/**
	 * Focus has left this component; nothing to do here.
	 */
	public void focusLost(java.awt.event.FocusEvent event) {
	}

	/**
	 * 
	 * Focus has been gained by this component. We tell whoever's listening
	 * about it. Traverse the UIFocusListener list and invoke method on each
	 * element. Tell each listener who we are and pass the component which we
	 * added to the display so it can initialize itself.
	 */
	public void focusGained(java.awt.event.FocusEvent event) {
		SwdlLogger.debug(FILE,
				"Field gained focus - telling all listeners");

		if (focusListeners != null) {
			Enumeration enumeration = focusListeners.elements();
			while (enumeration.hasMoreElements()) {
				UIFocusGainedListener listener = (UIFocusGainedListener) enumeration
						.nextElement();
				// Listeners receive the component that was added to the display, not the field.
				listener.fieldFocusGained(this, getComponent());
			}
		}

		// Now set any event the control buttons may generate to our callback
		// obj.
		setControlledButtons(true);

		// The handler must implement OperationHandlerIfc or this cast throws.
		if (operationHandler != null) {
			((OperationHandlerIfc) operationHandler).operationSelected("test",
					applicationInterface);
		}

	}

	/**
	 * Add a listener to the `focusListeners' list. When `focusGained' is
	 * invoked, we invoke the same method in all registered listeners.
	 */
	public void addUIFocusListener(UIFocusGainedListener listener) {
		// Registration happens once, on the first listener. Additional components are read only at
		// that moment, and every one of them must implement UIComponentIfc.
		if (focusListeners == null) {
			getComponent().addFocusListener(this);
			java.util.Vector addComponents = getAdditionalComponents();
			if (addComponents != null) {
				Enumeration enumeration = addComponents.elements();
				while (enumeration.hasMoreElements()) {
					UIComponentIfc uiComp = (UIComponentIfc) enumeration
							.nextElement();
					uiComp.getComponent().addFocusListener(this);
				}
			}
			focusListeners = new java.util.Vector<UIFocusGainedListener>();
		}
		focusListeners.addElement(listener);
	}

	/**
	 * Requests that the field gain focus, always passes the message on to the
	 * underlying component. Subclasses can override this method as required,
	 * e.g. if something else is signalled to the user by this message.
	 */
	public void requestFocus(boolean valueChanged) {
		// Stored before focus is requested, so subclasses can read it when the focus events
		// arrive.
		forceValueChanged = valueChanged;
		getComponent().requestFocus();
	}

}
