/*
 * Asks the parent job's subsystem to install a list of software components and maps the resulting
 * task states to this transaction's status. execute writes one job-log line per component and
 * raises an operation status event for the task group. It then creates a Task with this object as
 * listener, hands it to SubSystem.doInstall and returns the running value 5. Final states reach
 * progressUpdate, which sets 1 or 2 and calls the callback stored by execute.
 */
package swdl.Transactions;

import java.util.Enumeration;

import pnm.util.PnmEventDistributor;

import swdl.Bridge.events.OperationStatusEvent;
import swdl.Callbacks.StatusCbIF;
import swdl.Operations.Job;
import swdl.Operations.OpLog;
import swdl.SWRepository.SWComponent;
import swdl.SiteStateMgr.SiteStateMgrFactory;
import swdl.SystemComponents.SubSystem;
import swdl.SystemComponents.Task;
import swdl.Util.StatusType;
import swdl.Util.SwdlLogger;

public class DoInstall extends Transaction
{
	private SWComponent[] m_swComponents;

	private SubSystem m_subSystem;

	private int m_taskGroupId;

	private static String FILE = "DoInstall.java";

	private Task m_subSystemTask;

	private static final long serialVersionUID = -854294629008480203L;

	public DoInstall(int taskGroupID, Job motherJob,
			SWComponent[] swComponentListToInstall)
	{
		super();
		this.motherJob = motherJob;
		hasPoller = false;
		// set default wait interval that is used if the subsystem does not
		// have any poller
		waitIntervalWithoutPoller = 36000;
		transactionType = 2;
		m_taskGroupId = taskGroupID;
		m_swComponents = swComponentListToInstall;
	}

	public StatusType execute(StatusCbIF theTransaction, Object theObject)
	{

		transactionStatusCallback = theTransaction;
		callbackObject = theObject;

		// With no parent job the status becomes 2, and nothing is logged, evented or started.
		if (motherJob == null)
		{
			SwdlLogger.warn(FILE,
					"Parent job for this transaction was found null!");
			transactionStatus.setValue(2);

		}
		else
		{
			OpLog jobLog = motherJob.getOpLog();
			// An empty component array logs nothing, but the install is still requested.
			for (int i = 0; i < m_swComponents.length; i++)
			{
				jobLog.log(motherJob, this, "Installing software "
						+ m_swComponents[i].getNmaVersionString());
			}

			// Get the Reference to the managed subsystem

			m_subSystem = motherJob.getSubSystem();

			PnmEventDistributor.generateEvent(new OperationStatusEvent(
					m_taskGroupId, 2),
					SiteStateMgrFactory.getSiteStateMgr(m_taskGroupId));
			
			m_subSystemTask = new Task(2, m_subSystem
					.getInstanceId(), m_subSystem.getSsAlias(), m_taskGroupId);
			m_subSystemTask.addListner(this);

			m_subSystem.doInstall(m_swComponents, m_subSystemTask,
					m_taskGroupId);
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
		// Unlike the VLAN and transfer transactions, a partial success raises no event here and is
		// reported as failure, status 2.
		case PARTIAL_SUCCESS:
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

		// Each cause is followed by the platform line separator, so causes "A" and "B" give
		// "A\nB\n" on Unix. With no subsystem set, the result is empty.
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
