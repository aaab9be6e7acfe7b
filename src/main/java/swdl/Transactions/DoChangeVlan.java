/*
 * Starts a VLAN change for a set of devices on the parent job's subsystem and turns the outcome
 * into this transaction's status. The constructor only stores the task group and devices. execute
 * builds a Task for the subsystem, makes this object its listener and runs a
 * ChangeVlanStateContext on its own thread. Final task states come back through progressUpdate,
 * which calls the callback that execute saved.
 */
package swdl.Transactions;

import java.util.Enumeration;

import pnm.util.PnmEventDistributor;

import swdl.Bridge.events.OperationStatusEvent;
import swdl.Callbacks.StatusCbIF;
import swdl.Operations.Job;
import swdl.SiteStateMgr.SiteStateMgrFactory;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.StateMachine.ChangeVlan.ChangeVlanStateContext;
import swdl.SystemComponents.SubSystem;
import swdl.SystemComponents.Task;
import swdl.Util.StatusType;
import swdl.Util.SwdlLogger;

public class DoChangeVlan extends Transaction
{
	private Device[] m_devicesToChangeVlan;

	private SubSystem m_subSystem;

	private int m_taskGroupId;

	private static String FILE = "DoChangeVlan.java";

	private Task m_subSystemTask;

	private static final long serialVersionUID = -3031335720433673669L;

	public DoChangeVlan(int taskGroupID, Job motherJob,
			Device[] devicesToChangeVlan)
	{
		super();
		this.motherJob = motherJob;
		hasPoller = false;
		// set default wait interval that is used if the subsystem does not
		// have any poller
		waitIntervalWithoutPoller = 36000;
		// The same type number is given to the Task built in execute.
		transactionType = 18;
		m_taskGroupId = taskGroupID;
		m_devicesToChangeVlan = devicesToChangeVlan;
	}

	public StatusType execute(StatusCbIF theTransaction, Object theObject)
	{

		transactionStatusCallback = theTransaction;
		callbackObject = theObject;

		// With no parent job there is no subsystem, so the status becomes 2, the value failed()
		// reports, and no thread starts. m_subSystem stays null, so getFailureCause returns an
		// empty string.
		if (motherJob == null)
		{
			SwdlLogger.warn(FILE,
					"Parent job for this transaction was found null!");
			transactionStatus.setValue(2);
		}
		else
		{

			m_subSystem = motherJob.getSubSystem();
			m_subSystemTask = new Task(18, m_subSystem
					.getInstanceId(), m_subSystem.getSsAlias(), m_taskGroupId);
			m_subSystemTask.addListner(this);
			m_subSystem.setSSTask(m_subSystemTask);
			ChangeVlanStateContext stateContext = new ChangeVlanStateContext(
					m_devicesToChangeVlan, m_subSystem, m_taskGroupId,
					1);

			// The separate thread keeps execute from blocking, so it returns at once with 5, the
			// value currentlyRunning() treats as running.
			new Thread(stateContext).start();

			transactionStatus.setValue(5);
		}

		return transactionStatus;
	}

	public void progressUpdate(Task theTask)
	{
		switch (theTask.getState().getState())
		{
		case INPROGRESS_SUCCESS:
		case INPROGRESS_FAILURE:
			transactionStatus.setValue(5);
			break;

		case COMPLETED_SUCCESS:
			transactionStatus.setValue(1);
			transactionStatusCallback.statusCb(transactionStatus,
					callbackObject);
			break;
		// Raises an operation status event for the task group, then falls through into
		// COMPLETED_FAILURE, so a partial success still ends with status 2 and the callback is
		// called.
		case PARTIAL_SUCCESS:
			PnmEventDistributor.generateEvent(new OperationStatusEvent(
					m_taskGroupId, 4),
					SiteStateMgrFactory.getSiteStateMgr(m_taskGroupId));
		case COMPLETED_FAILURE:
			transactionStatus.setValue(2);
			transactionStatusCallback.statusCb(transactionStatus,
					callbackObject);
			break;
		}
	}

	public void percentUpdate(Task theTask)
	{
	}

	public String getFailureCause()
	{
		Enumeration enuErrCode = null;
		String strErrCode = "";
		String strFinal = "";
		String str = System.getProperty("line.separator");

		if (m_subSystem != null)
		{
			enuErrCode = m_subSystem.getFailureCauses();
			while (enuErrCode.hasMoreElements())
			{
				strErrCode = (String) enuErrCode.nextElement();
				strFinal = strFinal.concat(strErrCode + str);
			}
		}
		return strFinal;
	}
}
