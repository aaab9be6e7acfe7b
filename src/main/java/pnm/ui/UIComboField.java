package pnm.ui;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.util.Enumeration;

import javax.swing.JComboBox;

import pnm.util.OperationHandlerIfc;
import pnm.util.Translator;

import swdl.Util.SwdlLogger;

/**
 * UIComboField is the class which represents a configuration item that is
 * represented on the display as a combo box.
 */
public class UIComboField extends UIEnumField implements
		java.awt.event.ActionListener {

	private static final String FILE = "UIComboField";

	private final JComboBox comboField;

	/**
	 * UIComboField constructor.
	 */
	public UIComboField(String text, boolean isEditable, boolean doValidation,
			boolean showIndicator) {
		super(text, isEditable, doValidation, showIndicator);
		currentValue = null;
		comboField = new JComboBox();
		comboField.setEnabled(isEditable);
		comboField.addActionListener(this);
	}

	/**
	 * Get the component that is actually added to the panel.
	 */
	public Component getComponent() {
		return comboField;
	}

	/**
	 * Set the state of the combo box.
	 */
	public void setState(boolean state) {
		comboField.setEnabled(state);
	}

	/**
	 * Set the items which are used to set up the enumeration list. The
	 * "index" argument is an indication of which page of enums is being
	 * set, so it can be stored for use by another method.
	 */
	public void setItems(java.util.Vector labels, java.util.Vector values,
			java.lang.Integer initialValue, int index) {
		enumListId = index;
		setItems(labels, values, initialValue);
	}

	/**
	 * Set the items which are used to set up the combo box.
	 */
	public void setItems(java.util.Vector labels, java.util.Vector values,
			java.lang.Integer initialValue) {
		// Removed while rebuilding: removeAllItems and addItem change the selection and fire
		// action events. Those would otherwise report value changes against half-built lists.
		comboField.removeActionListener(this);
		clearItems();
		if (itemLabels != null) {
			itemLabels.removeAllElements();
		} else {
			itemLabels = new java.util.Vector();
		}
		// Labels and values are paired by position, so both vectors must have the same length and
		// order. Cloning keeps the caller's later edits from shifting that pairing.
		itemValues = (java.util.Vector) values.clone();
		Enumeration enumeration = labels.elements();
		while (enumeration.hasMoreElements()) {
			String label = (String) enumeration.nextElement();
			// The translated label is what is stored, so getValueFor must be given the translated
			// text.
			String translLabel = Translator.defaultTranslate(3, label);
			itemLabels.addElement(translLabel);
			comboField.addItem(translLabel);
		}
		comboField.addActionListener(this);
		// The value is applied only after the lists are complete; setValue suspends the listener
		// itself.
		setValue(initialValue);
		this.initialValue = initialValue;
	}

	/**
	 * Clear any items from the combo box.
	 */
	public void clearItems() {
		if (comboField.getItemCount() > 0) {
			comboField.removeAllItems();
		}
	}

	/**
	 * Set the current value of the widget.
	 */
	public void setValue(java.lang.Integer value) {
		boolean found = false;
		SwdlLogger.debug(FILE, "Setting combo box to " + value);
		Enumeration enumeration = itemValues.elements();
		// The position in itemValues equals the combo box index because items were added in the
		// same order.
		for (int i = 0; enumeration.hasMoreElements(); i++) {
			java.lang.Integer itemValue = (java.lang.Integer) enumeration
					.nextElement();
			// A null value matches a null entry, so a list can offer an item meaning no value.
			if (((value == null) && (itemValue == null))
					|| ((value != null) && (value.equals(itemValue)))) {
				comboField.removeActionListener(this);
				comboField.setSelectedIndex(i);
				comboField.addActionListener(this);
				currentValue = itemValue;
				found = true;
				break;
			}
		}
		// When nothing matches, the selection and currentValue are left as they were.
		if (!found) {
			SwdlLogger.error(FILE,
					"Couldn\'t find value being set for radio button, " + value);
		}
	}

	/**
	 * getLabelFor - find the corresponding label for a value. Return the label
	 * if found.
	 */
	public String getLabelFor(Integer value) {
		String label = null;
		if (itemValues != null) {
			int index = itemValues.indexOf(value);
			if (index != -1) {
				label = itemLabels.elementAt(index);
			}
		}
		return label;
	}

	/**
	 * getValueFor - find the corresponding value for a label. Return the value
	 * if found.
	 */
	public Integer getValueFor(String label) {
		Integer value = null;
		if (itemLabels != null) {
			int index = itemLabels.indexOf(label);
			if (index != -1) {
				value = (Integer) itemValues.elementAt(index);
			}
		}
		return value;
	}

	/**
	 * Called when the combo box item changes.
	 */
	public void actionPerformed(java.awt.event.ActionEvent event) {
		String command = event.getActionCommand();
		SwdlLogger.debug(FILE, event.toString());
		// JComboBox sends this command when the selection changes; other commands are ignored.
		if (command.equals("comboBoxChanged")) {
			currentValue = (java.lang.Integer) itemValues.elementAt(comboField
					.getSelectedIndex());
			if (operationHandler != null) {
				((OperationHandlerIfc) operationHandler).operationSelected(
						"test", applicationInterface);
			}
			generateValueChanged(currentValue);
		}
	}

	public void focusGained(FocusEvent e) {
		super.focusGained(e);
		// Listeners are still notified by super.focusGained. A disabled combo box then hands focus
		// on so it does not keep it.
		if (comboField.isEnabled() == false) {
			comboField.transferFocus();
		}
	}

}
