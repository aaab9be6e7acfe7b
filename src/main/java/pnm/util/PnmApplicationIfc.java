package pnm.util;

/**
 * The application a configuration field belongs to, handed to its operation handler.
 */
public interface PnmApplicationIfc
{
}
