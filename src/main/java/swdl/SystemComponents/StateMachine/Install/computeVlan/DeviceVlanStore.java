/*
 * Holds a device's current VLAN id together with the newly computed one.
 */
package swdl.SystemComponents.StateMachine.Install.computeVlan;

public class DeviceVlanStore {
    
    private int     vlan;
    private int     newVlan;

    public int getVlan() {
        return vlan;
    }

    public int getNewVlan() {
        return newVlan;
    }

    public void setVlan(int vlan) {
        this.vlan = vlan;
    }

    public void setNewVlan(int newVlan) {
        this.newVlan = newVlan;
    }

    public DeviceVlanStore(int oldVlan, int newVlan) {
        this.vlan = oldVlan;
        this.newVlan = newVlan;

    }
}
