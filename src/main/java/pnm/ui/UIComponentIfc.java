package pnm.ui;

import java.awt.Component;

/**
 * A user-interface element that is shown through one Swing component.
 */
public interface UIComponentIfc
{
    /** @return the component added to the display */
    Component getComponent();
}
