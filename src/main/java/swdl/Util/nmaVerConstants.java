package swdl.Util;

/**
 * Marker for the classes that work with the version table (nmaVerTable) of the devices' NMA agent. The code refers to no constant of it; the
 * object identifiers are written where they are used.
 */
public interface nmaVerConstants
{
}
