package pnm.ui;

import java.awt.Component;

/**
 * Told when a field of a window gains the focus.
 */
public interface UIFocusGainedListener
{
    /**
     * @param field     the field that gained the focus; it is told later when it loses it
     * @param component the field's component on the display
     */
    void fieldFocusGained(UIFocusLostListener field, Component component);
}
