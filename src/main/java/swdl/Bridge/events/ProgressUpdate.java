package swdl.Bridge.events;

import pnm.util.PnmEvent;

import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.Util.SwdlLogger;

/**
 * A progress report of a Task. Attribute slots: 0 operation id (Integer), 1 operation code
 * (Integer: 1 transfer, 2 install, 18 change VLAN), 2 instance id, 3 OperationStatus (null for a
 * text-only report), 4 description, 5 percent (Float), 6 DeviceTypeConstantInformation, 7 update
 * time, 8 failed IP, 9 sub state, 10 ILogService.LogLevel.
 */
public class ProgressUpdate extends PnmEvent
{
    private static final String FILE = "ProgressUpdate.java";

    /**
     * @param eventName
     * @param params the slots described above
     */
    public ProgressUpdate(String eventName, Object[] params)
    {
        super(eventName, params);
    }

    /**
     * Hands the report to the adapter of its operation, which logs the description and moves the
     * progress tree. A report for an operation whose adapter is gone (its tab closed or its id
     * replaced) is dropped.
     */
    @Override
    public void handleEvent()
    {
        Integer operationId = (Integer) getAttributeValues()[0];
        MultisiteAdapter adapter = MultisiteAdapterFactory.getMultiSiteAdapter(operationId);
        if (null == adapter)
        {
            SwdlLogger.warn(FILE, "Progress report dropped, no adapter for operation " + operationId);
            return;
        }
        adapter.progressUpdate(this);
    }
}
