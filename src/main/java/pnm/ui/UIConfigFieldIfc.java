package pnm.ui;

/**
 * Marks the configuration fields of a window.
 */
public interface UIConfigFieldIfc
{
}
