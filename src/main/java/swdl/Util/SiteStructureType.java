/*
 * Models the two kinds of site structure as an enum whose constants answer four fixed yes/no
 * checks, fill the device-check column of a tree node, and route session calls to SubSystem.
 * GSERIES returns false from all four checks and writes the SUCCESS communication status into the
 * node. DSERIES returns true from all four and writes a fixed site label in that column instead of
 * a status. Callers hold a constant and call through it. Adding a constant means implementing
 * every abstract method below.
 */
package swdl.Util;

import swdl.Bridge.StatusInfo;
import swdl.SubsystemValidation.column.Column;
import swdl.SystemComponents.SubSystem;
import swdl.TreeTableGUI.CommunicationStatus;
import swdl.TreeTableGUI.ObjectNode;

public enum SiteStructureType {
  GSERIES {
    @Override
    public boolean isAlwaysEmpty() {
      return false;
    }

    @Override
    public void setValueForNode(ObjectNode node) {
      node.setValue(Column.VALIDATION_DEVICE_CHECK, CommunicationStatus.SUCCESS.getStatus());
    }

    @Override
    public boolean vlanAlwaysSuccess() {
      return false;
    }

    @Override
    public boolean transferModeNotSupported() {
      return false;
    }

    @Override
    public boolean versionNotSupported() {
      return false;
    }

    @Override
    public StatusInfo setSession(SubSystem system) {
      return system.setSessionGSeries();
    }

    @Override
    public StatusInfo resetSession(SubSystem system) {
      return system.resetSessionGSeries();
    }

    @Override
    public StatusInfo clearSession(SubSystem system) {
      return system.clearSessionGSeries();
    }
  },

  DSERIES {
    @Override
    public boolean isAlwaysEmpty() {
      return true;
    }

    @Override
    public void setValueForNode(ObjectNode node) {
      node.setValue(Column.VALIDATION_DEVICE_CHECK, "DSC8000 Prime Site");
    }

    @Override
    public boolean vlanAlwaysSuccess() {
      return true;
    }

    @Override
    public boolean transferModeNotSupported() {
      return true;
    }

    @Override
    public boolean versionNotSupported() {
      return true;
    }

    @Override
    public StatusInfo setSession(SubSystem system) {
      return system.setSessionDSeries();
    }

    @Override
    public StatusInfo resetSession(SubSystem system) {
      return system.resetSessionDSeries();
    }

    @Override
    public StatusInfo clearSession(SubSystem system) {
      return system.clearSessionDSeries();
    }
  };

  public abstract boolean isAlwaysEmpty();

  public abstract boolean vlanAlwaysSuccess();

  public abstract boolean transferModeNotSupported();

  public abstract boolean versionNotSupported();

  public abstract void setValueForNode(ObjectNode node);

  /**
   * Each session method only forwards to the SubSystem method for its own series and returns that
   * StatusInfo unchanged, so the enum itself keeps no session state.
   */
  public abstract StatusInfo setSession(SubSystem system);

  public abstract StatusInfo resetSession(SubSystem system);

  public abstract StatusInfo clearSession(SubSystem system);


}
