package pnm.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JCheckBox;

import swdl.Util.SwdlLogger;

/**
 * UICheckField is the class which represents a configuration item that is
 * represented on the display as a checkbox.
 */
public class UICheckField extends UIEnumField implements
		java.awt.event.ActionListener, pnm.ui.UIComponentIfc {

	private static final String FILE = "UICheckField";

	private final JCheckBox checkBox;

	/**
	 * UICheckField constructor.
	 */
	public UICheckField(String text, boolean isEditable, boolean doValidation,
			boolean showIndicator) {
		super(text, isEditable, doValidation, showIndicator);
		// There is no value until setItems or setValue supplies one.
		currentValue = null;
		checkBox = new JCheckBox();
		checkBox.setEnabled(isEditable);
		checkBox.addActionListener(this);
	}

	/**
	 * Get the component that is actually added to the panel.
	 */
	public Component getComponent() {
		return checkBox;
	}

	/**
	 * Set the state of the check box.
	 */
	public void setState(boolean state) {
		// Enabling is how UIConfigField applies its combined enabled and editable state.
		checkBox.setEnabled(state);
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
	 * Set the items which are used to set up the enumeration list. Since this
	 * is a check box, we ignore the labels and values vectors we are handed.
	 */
	public void setItems(java.util.Vector labels, java.util.Vector values,
			java.lang.Integer initialValue) {
		// Any nonzero value checks the box. For example, 2 shows as checked but becomes 1 after
		// the user toggles it twice.
		setValue(initialValue);
		// Stored even when null, after setValue has logged a warning and left the box unchanged.
		this.initialValue = initialValue;
	}

	/**
	 * Set the current value of the widget.
	 */
	public void setValue(java.lang.Integer currentValue) {
		if (currentValue != null) {
			checkBox.setSelected((currentValue.intValue() != 0));
			this.currentValue = currentValue;
		} else {
			SwdlLogger.warn(FILE, "Setting non-search enum to null");
		}
	}

	/**
	 * Called when the value of the check box changes.
	 */
	public void actionPerformed(ActionEvent event) {
		SwdlLogger.debug(FILE, event.toString());
		// Checked maps to 1 and unchecked to 0.
		currentValue = (checkBox.isSelected() ? 1 : 0);
		if (operationHandler != null) {
			((pnm.util.OperationHandlerIfc) operationHandler)
					.operationSelected("checkBoxSelect", applicationInterface);
		}
		generateValueChanged(currentValue);
	}

	/**
	 * Set the icon of the check box and enable it.
	 */
	public void setIcon(Icon icon) {
		checkBox.setIcon(icon);
		// Enables the box regardless of the editable flag.
		checkBox.setEnabled(true);
	}

}
