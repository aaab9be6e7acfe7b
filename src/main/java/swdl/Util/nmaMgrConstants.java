package swdl.Util;

/**
 * Marker for the classes that work with the manager registration table of the devices' NMA agent. The code refers to no constant of it; the
 * object identifiers are written where they are used.
 */
public interface nmaMgrConstants
{
}
