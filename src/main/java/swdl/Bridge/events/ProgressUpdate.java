package swdl.Bridge.events;

import pnm.util.PnmEvent;

import swdl.Gui.Multisite.MultisiteAdapterFactory;

/**
 * A progress report of a Task. Attribute slots: 0 operation id (Integer), 1 operation code
 * (Integer: 1 transfer, 2 install, 18 change VLAN), 2 instance id, 3 OperationStatus (null for a
 * text-only report), 4 description, 5 percent (Float), 6 DeviceTypeConstantInformation, 7 update
 * time, 8 failed IP, 9 sub state, 10 ILogService.LogLevel.
 */
public class ProgressUpdate extends PnmEvent
{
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
     * progress tree.
     */
    @Override
    public void handleEvent()
    {
        Integer operationId = (Integer) getAttributeValues()[0];
        MultisiteAdapterFactory.getMultiSiteAdapter(operationId).progressUpdate(this);
    }
}
