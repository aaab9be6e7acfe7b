package swdl.SystemComponents;

import java.util.Enumeration;
import java.util.Vector;

/**
 * One row of a device's version table (nmaVerTable, .1.3.6.1.4.1.161.3.5.1.5.1): the values of its
 * columns 1 to {@link #NUMBER_OF_COLUMNS}, held at positions 0 to NUMBER_OF_COLUMNS - 1. The
 * version windows show the columns by position (see the NmaVerTableProperties file).
 */
public class NmaVerEntry
{
	/** OID of the first column; column n is this prefix + "." + n */
	public static final String NMA_VER_ENTRY_OID = ".1.3.6.1.4.1.161.3.5.1.5.1";
	public static final int NUMBER_OF_COLUMNS = 23;

	// column numbers (1-based, as in the OIDs)
	static final int INDEX = 1;
	static final int VERSION_STRING = 3;
	static final int OBJECT_ID = 4;
	static final int LOCATION_ID = 6;
	static final int TYPE = 7;
	static final int OP_STATUS = 13;
	static final int ADMIN_STATUS = 14;
	static final int CAUSE = 16;
	static final int TABLE_INDEX = 17;
	static final int TIME = 22;
	static final int FILESET_TYPE = 23;

	private static final String[] OP_STATUS_NAMES = { "Invalid", "Present", "In Use", "Transferred" };

	private final Object[] values;

	/**
	 * @param values the column values of one row, column 1 first; integers as Integer, the
	 *               octet strings as text
	 */
	public NmaVerEntry(Object[] values)
	{
		this.values = values.clone();
	}

	private Object get(int column)
	{
		return column <= values.length ? values[column - 1] : null;
	}

	private Integer getInteger(int column)
	{
		Object value = get(column);
		return value instanceof Integer ? (Integer) value : null;
	}

	public int getNmaVerIndex()
	{
		Integer index = getInteger(INDEX);
		return index == null ? -1 : index.intValue();
	}

	public String getNmaVerVersionString()
	{
		Object value = get(VERSION_STRING);
		return value == null ? null : value.toString();
	}

	/** @return the device type OID the row's software is for */
	public String getNmaVerObjectId()
	{
		Object value = get(OBJECT_ID);
		return value == null ? null : value.toString();
	}

	/** @return 1 running (RAM), 2 bank 1, 3 bank 2 */
	public Integer getNmaVerLocationID()
	{
		return getInteger(LOCATION_ID);
	}

	/** @return 6 for a fileset */
	public Integer getNmaVerType()
	{
		return getInteger(TYPE);
	}

	/** @return 1 invalid, 2 present, 3 in use, 4 transferred */
	public Integer getNmaVerOpStatus()
	{
		return getInteger(OP_STATUS);
	}

	public int getNmaVerFileSetType()
	{
		Integer type = getInteger(FILESET_TYPE);
		return type == null ? -1 : type.intValue();
	}

	public String getNmaVerCause()
	{
		Object value = get(CAUSE);
		return value == null ? "" : value.toString();
	}

	/** Column titles, one per column */
	public Enumeration<String> getVerEntryLabels()
	{
		Vector<String> labels = new Vector<String>();
		for (int column = 1; column <= NUMBER_OF_COLUMNS; column++)
		{
			labels.addElement(getLabel(column));
		}
		return labels.elements();
	}

	/** Column values as text, one per column */
	public Enumeration<String> getVerEntryStringValues()
	{
		Vector<String> strings = new Vector<String>();
		for (int column = 1; column <= NUMBER_OF_COLUMNS; column++)
		{
			Object value = get(column);
			if (column == OP_STATUS && value instanceof Integer)
			{
				int status = ((Integer) value).intValue();
				String name = (status >= 1 && status <= OP_STATUS_NAMES.length) ? OP_STATUS_NAMES[status - 1]
						: "Unknown";
				strings.addElement(name + " (" + status + ")");
			}
			else
			{
				strings.addElement(value == null ? "" : value.toString());
			}
		}
		return strings.elements();
	}

	private static String getLabel(int column)
	{
		switch (column)
		{
		case INDEX:
			return "Index";
		case VERSION_STRING:
			return "Version";
		case OBJECT_ID:
			return "Device OID";
		case LOCATION_ID:
			return "Location";
		case TYPE:
			return "Type";
		case OP_STATUS:
			return "Operational Status";
		case ADMIN_STATUS:
			return "Administrative Status";
		case CAUSE:
			return "Cause";
		case TABLE_INDEX:
			return "Table Index";
		case TIME:
			return "Time";
		case FILESET_TYPE:
			return "Fileset Type";
		default:
			return "Column " + column;
		}
	}

	public String toString()
	{
		return "NmaVerEntry index " + getNmaVerIndex() + " version " + getNmaVerVersionString() + " location "
				+ getNmaVerLocationID() + " status " + getNmaVerOpStatus();
	}
}
