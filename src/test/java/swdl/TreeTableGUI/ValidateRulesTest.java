/*
 * Builds one site with a single prime LAN holding one device per status given, and fills three
 * validation columns on each device. ValidateRules then summarises each column, first for the LAN
 * and then for the site, before evaluate returns the ButtonsState. The tests vary only the
 * communication-status prefix of the device check value and read the button states and summary
 * texts.
 */
package swdl.TreeTableGUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import swdl.SubsystemValidation.column.Column;

public class ValidateRulesTest {

    /**
     * The same three columns are given to the site, to the rules and to the summary loop, so they
     * must stay in step.
     */
    private static final List<Column> COLUMNS = Arrays.asList(Column.VALIDATION_DEVICE_CHECK,
            Column.VALIDATION_VLAN_CHECK, Column.VALIDATION_TRANSFER_MODE);

    private ObjectNode site;

    /**
     * A site whose prime LAN holds one device per communication status, summarised as the
     * validation controller does, then judged.
     */
    private ButtonsState judge(String... communicationStatuses) {
        site = new ObjectNode("Zone 1 Site 1", "1.1");
        ObjectNode lan = new ObjectNode(site, "Prime Site", "PRIME");
        ObjectNode[] devices = new ObjectNode[communicationStatuses.length];
        for (int i = 0; i < devices.length; i++) {
            devices[i] = new ObjectNode(lan, "Device " + i, "D" + i);
        }
        // The parent links come from the constructors; the child arrays are set separately here.
        lan.setChildren(devices);
        site.setChildren(new ObjectNode[] { lan });
        site.setAllColumns(COLUMNS);
        for (int i = 0; i < devices.length; i++) {
            devices[i].setValue(Column.VALIDATION_DEVICE_CHECK, communicationStatuses[i] + ": 127.0.0." + (i + 1));
            devices[i].setValue(Column.VALIDATION_VLAN_CHECK, "1");
            devices[i].setValue(Column.VALIDATION_TRANSFER_MODE, "Clear");
        }
        ValidateRules rules = new ValidateRules(COLUMNS, 1);
        for (Column column : COLUMNS) {
            Vector<VersionPack> packs = new Vector<VersionPack>();
            for (ObjectNode device : devices) {
                packs.add(new VersionPack(device.getValue(column)));
            }
            // The LAN is summarised from one VersionPack per device; the second vector is passed
            // empty.
            rules.primelanSummary(lan, column, packs, new Vector<VersionPack>());
            // Runs after the LAN summary for the same column, because the site gets only the LAN's
            // summary value as a one-element vector.
            rules.siteSummary(site, column, new Vector<Object>(Arrays.asList(lan.getValue(column))));
        }
        return rules.evaluate(site);
    }

    @Test
    public void startIsAllowedWhenEveryDeviceWasContacted() {
        ButtonsState state = judge("Contacted", "Contacted");
        assertEquals(Boolean.TRUE, state.getStartOperation());
        assertNull(state.getOptionCheckbox());
        // VLAN "1" on every device summarises to "Success: VLAN [1]" on the site.
        assertEquals("Success: VLAN [1]", site.getValue(Column.VALIDATION_VLAN_CHECK));
    }

    @Test
    public void aDeviceNotContactedRefusesTheStartUnlessOverridden() {
        ButtonsState state = judge("Contacted", ValidateRulesIF.COMMUNICATE_FAIL);
        assertEquals(Boolean.FALSE, state.getStartOperation());
        // A device that could not be reached refuses the start but offers an override, unlike the
        // fully contacted case where the checkbox is null.
        assertEquals(ValidateRulesIF.OVERRIDE, state.getOptionCheckbox());
    }

    @Test
    public void theHighestChannelNotContactedFailsThePrimeLanAndIsNamed() {
        ButtonsState state = judge("Contacted", ValidateRulesIF.FAIL_PROXY);
        assertEquals(Boolean.FALSE, state.getStartOperation());
        assertNull(state.getOptionCheckbox());
        // One FAIL_PROXY device out of the two is counted both in the site's cell and in the
        // message naming the LAN's key and label.
        assertEquals("Fail: prime LAN: 1 of 2 devices not contacted", site.getValue(Column.VALIDATION_DEVICE_CHECK));
        assertEquals("* PRIME - Prime Site: 1 of 2 devices not contacted.", state.getDisplayMessage());
    }
}
