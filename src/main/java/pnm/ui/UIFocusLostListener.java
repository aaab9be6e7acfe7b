package pnm.ui;

/**
 * A field that is told when the focus has left it.
 */
public interface UIFocusLostListener
{
    void fieldFocusLost();
}
