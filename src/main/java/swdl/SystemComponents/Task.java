package swdl.SystemComponents;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import pnm.util.PnmEventDistributor;

import swdl.Bridge.SwdlBridge;
import swdl.Bridge.events.ProgressUpdate;
import swdl.Bridge.events.SiteStateMgrUpdate;
import swdl.Gui.Multisite.ILogService;
import swdl.SiteStateDB.OperationStatus;
import swdl.SiteStateMgr.SiteStateMgrFactory;
import swdl.SystemComponents.StateMachine.IStateContext;
import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;

/**
 * The <code>Task</code> class is an encapsulation of a task used to relay
 * progress updates. Each task has a type and a description and is associated
 * with an instance via its instanceId and taskGroupId.
 * Multiple tasks may share the same <code>taskGroupId</code>.
 */

public class Task
  implements SwdlConstants {

  private int taskId;
  OperationStatus state;
  private String subState;
  private String progressDescription;
  private Vector<TaskListnerIF> taskListners;
  private Float percentComplete;
  private Date startTime;
  private Date updateTime;
  private String instanceId;
  private int taskType;
  private int taskGroupId;
  private int taskGroupType;
  private DeviceType deviceType;
  private IStateContext stateContext;
  private boolean isChangeVlanOnly = false;
  private String ipAddress;
  protected static String FILE = "Task.java";

  protected static String[] c_taskTypeDescription =
    {
      "Undefined Task Type ", // 0
      "Starting Transfer ",   // 1
      "Starting Install ",    // 2
      "Installing prime lan proxy ", // 3
      "Installing highest channel ", // 4
      "Installing next channel ", // 5
      "Contacting Device ", // 6
      "Moving Device to New VLAN ", // 7
      "Compute VLAN ", // 8
      "Find Control Channel ", // 9
      "Get Version ", // 10
      "Finish the Prime Lan Proxy ", // 11
      "Compute VerIndex ", // 12
      "Starting Install RDM ", // 13
      "Contacting RDM Device ", // 14
      "Moving RDM Device to New VLAN ", // 15
      "Moving BR Device to New VLAN ", // 16
      "Moving Redundant Comparator to New VLAN ", // 17
      "Changing VLAN" // 18
    };

  // Counter used to generate the task id for each task created
  private static int nextId = 0;


  /**
   * Full constructor
   * @param taskType
   * @param instanceId
   * @param additionalDescription
   * @param stateContext the context of the task (identifies the input for the task)
   */
  public Task(int taskType, String instanceId, String additionalDescription, IStateContext stateContext) {
    this.stateContext = stateContext;

    // stateContext must not be null here; its operation id becomes the task group id.
    this.taskGroupId = stateContext.getOperationId();
    this.taskId = this.getNextId();
    this.taskType = taskType;
    this.instanceId = instanceId;
    this.state = new OperationStatus(OperationStatus.State.INPROGRESS_SUCCESS);
    // The sub state starts as a single space, not null.
    this.subState = " ";
    // Types outside 1 to 18 fall back to the undefined description at index 0. The bound must
    // track the array's length of 19.
    if (taskType < 1 || taskType > TASK_END ) {
      this.progressDescription = c_taskTypeDescription[0] + additionalDescription;
    } else {
      this.progressDescription = c_taskTypeDescription[this.taskType] + additionalDescription;
    }
    this.taskGroupType = taskType;
    this.deviceType = null;
    this.percentComplete = 0f; // Always zero percent done first
    this.startTime = new Date(System.currentTimeMillis());
    this.updateTime = new Date(System.currentTimeMillis());
    this.taskListners = new Vector<TaskListnerIF>();

  }

  /**
   * Full constructor plus specify taskGroupId
   * @param taskType
   * @param taskInstance
   * @param additionalDescription
   * @param taskGroupId
   */
  public Task(int taskType, String taskInstance, String additionalDescription, int taskGroupId) {
    this.taskId = this.getNextId();
    String debugMessage = "Creating Task with taskType = "+taskType +
        " Task instance = "+taskInstance + " Task Group Id = "+ taskGroupId;
    SwdlLogger.debug(FILE, debugMessage);
    this.taskType = taskType;
    this.instanceId = taskInstance;
    this.taskGroupId = taskGroupId;
    this.state = new OperationStatus(OperationStatus.State.INPROGRESS_SUCCESS);
    this.subState = " ";
    if (additionalDescription==null)
      additionalDescription = " ";
    if (taskType < 1 || taskType > TASK_END ) {
      this.progressDescription = c_taskTypeDescription[0] + additionalDescription;
    } else {
      this.progressDescription = c_taskTypeDescription[this.taskType] + additionalDescription;
    }

    this.taskGroupType = taskType;
    this.deviceType = null;
    this.percentComplete = new Float(0);
    this.startTime = new Date(System.currentTimeMillis());
    this.updateTime = new Date(System.currentTimeMillis());
    this.taskListners = new Vector<TaskListnerIF>();
  }



  /**
   * Constructor that also records the IP address, the state context and
   * whether the task only changes the VLAN.
   *
   * @param taskType
   * @param taskInstance
   * @param additionalDescription
   * @param taskGroupId
   * @param ipAddress
   * @param stateContext
   * @param isChangeVlanOnly
   */
  public Task(int taskType, String taskInstance, String additionalDescription, int taskGroupId, String ipAddress, IStateContext stateContext, boolean isChangeVlanOnly ) {
    // The state context is set only after the delegated constructor has run. From then on, this
    // task's progress reports are routed through it.
    this(taskType, taskInstance, additionalDescription, taskGroupId);
    this.stateContext = stateContext;
    this.ipAddress = ipAddress;
    this.isChangeVlanOnly = isChangeVlanOnly;

  }

  /**
   * Default constructor.
   */
  protected Task() {
    SwdlLogger.debug(FILE,"Default Constructor for Task object");

  }

  /**
   * Ids start at 0 and rise by one for each task made through the public constructors.
   */
  private static synchronized int getNextId() {
    return nextId++;
  }

  public void setContext(IStateContext stateContext) {
    this.stateContext = stateContext;
  }

  public synchronized void updateSubState(String newSubState, String additionalDescription) {
     String debugMessage = "Updating SubState new SubState = " + newSubState + " Additional text = "
          + additionalDescription;

     SwdlLogger.info(FILE,debugMessage);
     // update internal state and description
     // We also update the updateTime of the task.
     this.subState = newSubState;
     // With no additional text the description is the sub state alone.
     if (additionalDescription==null) {
       this.progressDescription = this.subState;
     } else {
       this.progressDescription = this.subState + additionalDescription;
     }
     this.createAndSendProgressReport(false, null, null, ILogService.LogLevel.NORMAL);

     //Notify interested parties of change
     Object[] data = new Object[11];
     data[0] = this.taskGroupId;
     // Same group type mapping as createAndSendProgressReport; change both together.
     if (isChangeVlanOnly)
       data[1] = 18;
     else if ((taskGroupType >= 2) && (taskGroupType != 6)) {
       data[1] = 2;
     } else {
       data[1] = this.taskGroupType;
     }
     data[3]= this.state;
     data[5] = percentComplete;
     data[9] = this.subState;
     DeviceTypeConstantInformation dtci = this.getDeviceType();
     if (dtci != DeviceTypeConstantInformation.NO_DEVICE){
       data[6] = dtci;
     }  else {
       data[6] = null;
     }

     SiteStateMgrUpdate update = new SiteStateMgrUpdate("SiteStateMgr", data);
     // This manager is looked up by taskGroupId, not by the state context's operation id as in
     // createAndSendProgressReport.
     PnmEventDistributor.generateEvent(update, SiteStateMgrFactory.getSiteStateMgr(taskGroupId));
  }


  private void createAndSendProgressReport(boolean sendState, String failedIP, String subState, ILogService.LogLevel logLevel) {
    // Adding a generic event for the ProgressLog Service
    updateTime = new Date(System.currentTimeMillis());

     // Slots are positional: 0 group id, 1 reported group type, 2 instance, 3 state, 4
     // description, 5 percent, 6 device type, 7 update time, 8 failed IP, 9 sub state, 10 log
     // level. Slots not filled stay null.
     Object[] data = new Object[11];
     data[0] = this.taskGroupId;
     // Group types are collapsed for reporting. A VLAN-only task reports 18, any type from 2 up
     // other than 6 reports 2, and 0, 1, 6 or negative values pass through, so type 7 is reported
     // as 2. updateSubState repeats this mapping and must stay in step.
     if (isChangeVlanOnly)
       data[1] = 18;
     else if ((taskGroupType >= 2) && (taskGroupType != 6)) {
       data[1] = 2;
     } else {
       data[1] = this.taskGroupType;
     }
     data[2] = this.instanceId;
     data[7] = this.updateTime;
     data[4] = this.progressDescription;
     // With sendState false the state and percent slots go out as null, so updateSubState and
     // updateStatePercent report only the description here.
     if (sendState) {
       data[3]= this.state;
       data[5] = percentComplete;
     } else {
       data[3]= null;
       data[5] = null;
     }

     // only send Vlan sub state for now.
     if (isChangeVlanOnly && (null != this.subState) && (this.subState.startsWith("VLAN It API")) ) {
       data[3]= this.state;
       data[5] = percentComplete;
       data[9] = this.subState;
     }

     DeviceTypeConstantInformation dtci = this.getDeviceType();
     if (dtci != DeviceTypeConstantInformation.NO_DEVICE){
       data[6] = dtci;
     }  else {
       data[6] = null;
     }

     if(null != failedIP) {
       data[8] = failedIP;
     }

     data[10] = logLevel;
     SwdlLogger.info(FILE,"Sending Progress Update to Bridge " + this.toString());
     ProgressUpdate update = new ProgressUpdate("ProgressUpdate", data);
     // With a state context the report goes to that operation's site state manager, otherwise to
     // the bridge. Tasks built with the four-argument constructor have no context until setContext
     // is called.
     if (null != stateContext) {
         PnmEventDistributor.generateEvent(update, SiteStateMgrFactory.getSiteStateMgr(stateContext.getOperationId()));
     } else {
         PnmEventDistributor.generateEvent(update, SwdlBridge.instance());
     }

  }


  /**
   * Updates state and percentage, sends a progress report and notifies
   * the task listeners of the progress update.
   */
  public synchronized void updateStatePercent(OperationStatus newState, String additionalDescription,
                                       Float newPercentComplete, ILogService.LogLevel logLevel) {
    String debugMessage = "Updating State new State = " + newState + " Additional text = "
        + additionalDescription + " Percentage = " + newPercentComplete;
    SwdlLogger.info(FILE,debugMessage);
    // Update state and description, then send the
    // progress update
    // We also update the updateTime  (done by createAndSend..)
    this.state = newState;
    this.percentComplete = newPercentComplete;
    // A null description becomes a single space, never null.
    if (additionalDescription==null)
      this.progressDescription = " ";
    else
      this.progressDescription = additionalDescription;

    // ipAddress fills the failed IP slot of the report.
    this.createAndSendProgressReport(false, ipAddress, subState, logLevel);

    // Notify any interested task listeners that
    // the state of the task has changed as well
    SwdlLogger.info(FILE,"Notifying task listners of state update");

    // Listeners run after the report is sent, while this task's lock is still held. They get
    // progressUpdate, whereas incrementalUpdate calls percentUpdate.
    Enumeration<TaskListnerIF> e = taskListners.elements();
    while (e.hasMoreElements()) {
       TaskListnerIF tlif = e.nextElement();
       tlif.progressUpdate(this);
       String debugMessage2 = "Notifying Task Listener " + tlif;
       SwdlLogger.info(FILE,debugMessage2);
    }

  }
  
  /**
   * Update the percentage for a given task. 
   * 
   * @param newState
   * @param additionalDescription
   * @param newPercentComplete
   */
  public synchronized void incrementalUpdate(OperationStatus newState, String additionalDescription,
                                       Float newPercentComplete ){
    String debugMessage = "Updating State Percentage, State = " + newState + " Additional text = "
        + additionalDescription + " Percentage = " + newPercentComplete;
    SwdlLogger.info(FILE,debugMessage);
    // Update state and description, then send the
    // progress update
    // We also update the updateTime  (done by createAndSend..)
    this.state = newState;
    this.percentComplete = newPercentComplete;
    if (additionalDescription==null)
      this.progressDescription = " ";
    else
      this.progressDescription = additionalDescription;

    this.createAndSendProgressReport(true, null, null, ILogService.LogLevel.NORMAL);

    // Notify any interested task listeners that
    // the state of the task has changed as well
    SwdlLogger.info(FILE,"Notifying task listners of percentage update");

    Enumeration<TaskListnerIF> e = taskListners.elements();
    while (e.hasMoreElements()) {
       TaskListnerIF tlif = e.nextElement();
       tlif.percentUpdate(this);
       String debugMessage2 = "Notifying Task Listener " + tlif;
       SwdlLogger.info(FILE,debugMessage2);
    }
    
  }


  /**
   * Default updateGUI which sends a success ProgressLog
   */
  public synchronized void updateGUI(OperationStatus newState, String additionalDescription,
      Float newPercentComplete) {
    // Logs at SUCCESS level.
    updateGUI(newState, additionalDescription, newPercentComplete, ILogService.LogLevel.SUCCESS);
  }



  /**
   * The real update method
   * @param newState
   * @param additionalDescription
   * @param newPercentComplete
   */
  public synchronized void updateGUI(OperationStatus newState, String additionalDescription,
                              Float newPercentComplete, ILogService.LogLevel logLevel) {

    String debugMessage = "Updating State new State = " + newState + " Additional text = "
        + additionalDescription + " Percentage = " + newPercentComplete;
    SwdlLogger.info(FILE,debugMessage);
    // Update state and description, then send the
    // progress update
    // We also update the updateTime  (done by createAndSend..)
    this.state = newState;
    this.percentComplete = newPercentComplete;
    this.progressDescription = additionalDescription;
    // Unlike updateStatePercent and incrementalUpdate, this notifies no listeners. A null
    // description is kept as null.
    this.createAndSendProgressReport(true, ipAddress, this.subState, logLevel);
  }


  /**
   * Adds a task listener unless it is already registered
   * @param tlif
   */
  public void addListner(TaskListnerIF tlif) {
    // Check to make sure we dont have this one already
    if (!taskListners.contains(tlif))
      taskListners.addElement(tlif);
    else {
      String warnMessage = "Trying to add Listener multiple times to Task " + tlif;
      SwdlLogger.info(FILE, warnMessage);
    }
  }

  public void removeAllListeners() {
    taskListners.removeAllElements();
  }

  public int getTaskId() {
    return taskId;
  }

  public OperationStatus getState() {
    return state;
  }
  
  public String getSubState() {
    return subState;
  }

  public Float getPercentComplete() {
    return percentComplete;
  }

  public String getProgressDescription() {
    return progressDescription;
  }

  public Date getUpdateTime() {
    return updateTime;
  }

  public int getTaskGroupId() {
    return taskGroupId;
  }

  public int getTaskGroupType() {
    return taskGroupType;
  }

  public Date getStartTime() {
    return startTime;
  }

  public String getInstanceId() {
    return instanceId;
  }

  public int getTaskType() {
    return taskType;
  }

  public DeviceTypeConstantInformation getDeviceType() {
    // Never returns null. NO_DEVICE stands for no device and is sent as null in the device slot of
    // both updates.
    if (this.deviceType != null) {
       return this.deviceType.getDeviceTypeConstantInformation();
     } else {
       return DeviceTypeConstantInformation.NO_DEVICE;
     }
  }

  public void setDeviceType(DeviceTypeConstantInformation deviceType) {
    // Wraps the constant in a new DeviceType on each call, replacing any earlier one.
    this.deviceType = new DeviceType(deviceType);
  }

  public String toString() {
    return "Task Type " + this.taskType + " For Instance " + this.instanceId +
      " With subState " + this.subState + " and progressDescription " +
      this.progressDescription;
  }


}
