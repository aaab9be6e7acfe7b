package pnm.ui;

/**
 * A window that can be locked against input while an event it generated is handled.
 */
public interface PnmWindowIfc
{
    void lockWindow();
}
