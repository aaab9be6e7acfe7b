package swdl.SubsystemValidation.column;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Enum representing column names from Subsystem Validation table.
 * Where necessary, column contains additional information on how to populate itself.
 */
public enum Column
{

    /**
     * Name column for header where names of devices are stored
     */
    VALIDATION_DEVICE_NAME("Name"),
    /**
     * Communication status column
     */
    VALIDATION_DEVICE_CHECK("Communication Status")
    {
        // Each call builds a new handler instance.
        public ColumnHandler getColumnHandler()
        {
            return new CommunicationStatusColumnHandler();
        }
    },

    /**
     * Vlan column
     */
    VALIDATION_VLAN_CHECK("VLAN")
    {
        public ColumnHandler getColumnHandler()
        {
            return new VlanColumnHandler();
        }
    },

    /**
     * Running version column
     */
    VALIDATION_RUNNING_VERSION("Running Version")
    {
        public ColumnHandler getColumnHandler()
        {
            return new VersionsColumnHandler();
        }
    },

    /**
     * Bank 1 Software column
     */
    VALIDATION_BANK1_VERSION("Bank 1 Software")
    {
        public ColumnHandler getColumnHandler()
        {
            return new VersionsColumnHandler();
        }
    },

    /**
     * Bank 2 Software column
     */
    VALIDATION_BANK2_VERSION("Bank 2 Software")
    {
        public ColumnHandler getColumnHandler()
        {
            return new VersionsColumnHandler();
        }
    },

    /**
     * Transfer Mode column
     */
    VALIDATION_TRANSFER_MODE("Transfer Mode")
    {
        public ColumnHandler getColumnHandler()
        {
            return new TransferModeColumnHandler();
        }
    },

    /**
     * IP address column
     */
    IP_ADDRESS("IP Address");

    private String columnName;
    /**
     * Built after the constants during class initialisation. Two constants with the same display
     * name would make toMap throw, and the enum would fail to load.
     */
    private static Map<String, Column> columnsMap = Stream.of(Column.values()).collect(Collectors.toMap(Column::getColumnName, c -> c));

    Column(String columnName)
    {
        this.columnName = columnName;
    }

    /**
     * Provides Handler for current column
     *
     * @return Handler for current column
     */
    public ColumnHandler getColumnHandler()
    {
        // This default is used by the constants that have no body of their own, here
        // VALIDATION_DEVICE_NAME and IP_ADDRESS.
        return new DefaultColumnHandler();
    }

    /**
     * Returns Optional containing Column which match given Column name.
     *
     * @param name Column name
     * @return Optional containing Column which match given Column name.
     */
    public static Optional<Column> getColumnByName(String name)
    {
        // An unknown display name gives an empty Optional.
        return Optional.ofNullable(columnsMap.get(name));
    }

    @Override
    public String toString()
    {
        // Returns the display name, not the constant name, so Column.valueOf cannot parse it back;
        // use getColumnByName instead.
        return columnName;
    }

    public String getColumnName()
    {
        return columnName;
    }
}
