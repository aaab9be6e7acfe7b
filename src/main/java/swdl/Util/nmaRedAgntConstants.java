package swdl.Util;

/**
 * Marker for the classes that work with the redundant agent objects of site devices. The code refers to no constant of it; the
 * object identifiers are written where they are used.
 */
public interface nmaRedAgntConstants
{
}
