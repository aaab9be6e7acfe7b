package swdl.Bridge.events;

import pnm.util.PnmEvent;

import swdl.Util.SwdlLogger;

/**
 * A change of a Task's sub state, sent to the SiteStateMgr of its operation. Attribute slots, as
 * in ProgressUpdate: 0 operation id, 1 operation code, 3 OperationStatus, 5 percent, 6
 * DeviceTypeConstantInformation, 9 sub state.
 */
public class SiteStateMgrUpdate extends PnmEvent
{
    private static final String FILE = "SiteStateMgrUpdate.java";

    /**
     * @param eventName
     * @param params the slots described above
     */
    public SiteStateMgrUpdate(String eventName, Object[] params)
    {
        super(eventName, params);
    }

    /**
     * The sub state is kept by the Task itself, so the change is only recorded in the
     * engineering log.
     */
    @Override
    public void handleEvent()
    {
        Object[] data = getAttributeValues();
        SwdlLogger.info(FILE, "operation " + data[0] + ", operation code " + data[1] + ", device type " + data[6]
                + ": sub state [" + data[9] + "], state " + data[3] + ", percent " + data[5]);
    }
}
