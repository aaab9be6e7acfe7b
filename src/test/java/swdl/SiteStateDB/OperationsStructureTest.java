/*
 * Tests that a progress update on one leaf of an OperationNode tree is passed up to its parents
 * through OperationsStructure.updateProgressBar, which takes a leaf key, a status and a
 * percentage. Each test hangs one "Transfer" node with two keyed leaves under the structure's
 * root, then checks the parent node and the status the call returns. A parent's value is the mean
 * of its leaves, and a failed leaf keeps its failure state against later successes. An in-progress
 * leaf outweighs a cancelled sibling.
 */
package swdl.SiteStateDB;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import swdl.SiteStateDB.OperationStatus.State;
import swdl.TreeTableGUI.OperationNode;

public class OperationsStructureTest {

    /** a "Transfer" node under the root with the leaves LAN 1 (1:1.1.1) and LAN 2 (1:1.1.2) */
    private static OperationNode transferOfTwoLans(OperationsStructure structure) {
        // The group node gets a null key, so the updates below can address only the two leaf keys.
        OperationNode transfer = new OperationNode("Transfer", null);
        structure.getOperationRootNode().add(transfer);
        transfer.add(new OperationNode("LAN 1", "1:1.1.1"));
        transfer.add(new OperationNode("LAN 2", "1:1.1.2"));
        return transfer;
    }

    @Test
    public void leafUpdateMovesParentsFailureStaysAndValuesAverage() {
        OperationsStructure structure = new OperationsStructure();
        OperationNode transfer = transferOfTwoLans(structure);

        // LAN 1 at 50 and LAN 2 not yet reported give the parent (50 + 0) / 2 = 25.
        OperationStatus root = structure.updateProgressBar("1:1.1.1", new OperationStatus(State.INPROGRESS_SUCCESS), 50f, null);
        assertEquals(State.INPROGRESS_SUCCESS, root.getState());
        assertEquals(25, transfer.getProgress().getValue());

        structure.updateProgressBar("1:1.1.2", new OperationStatus(State.COMPLETED_FAILURE), 100f, null);
        assertEquals(State.COMPLETED_FAILURE, transfer.getProgress().getState());
        // (50 + 100) / 2 = 75, and the one failed leaf already sets the parent's state.
        assertEquals(75, transfer.getProgress().getValue());

        // a later success neither clears the failed leaf nor outweighs it on the parents
        structure.updateProgressBar("1:1.1.2", new OperationStatus(State.COMPLETED_SUCCESS), 100f, null);
        root = structure.updateProgressBar("1:1.1.1", new OperationStatus(State.COMPLETED_SUCCESS), 100f, null);
        assertEquals(State.COMPLETED_FAILURE, transfer.getProgress().getState());
        assertEquals(State.COMPLETED_FAILURE, root.getState());
        // Both leaves at 100 give 100, while the state still shows the earlier failure.
        assertEquals(100, root.getValue());
    }

    @Test
    public void runningWorkOutweighsACancelledLeafOnTheParent() {
        OperationsStructure structure = new OperationsStructure();
        OperationNode transfer = transferOfTwoLans(structure);

        structure.updateProgressBar("1:1.1.1", new OperationStatus(State.CANCELED), 100f, null);
        // The cancelled leaf sits at 100 and the running one at 50, yet the parent takes the
        // running leaf's state.
        OperationStatus root = structure.updateProgressBar("1:1.1.2", new OperationStatus(State.INPROGRESS_SUCCESS), 50f, null);
        assertEquals(State.INPROGRESS_SUCCESS, transfer.getProgress().getState());
        assertEquals(State.INPROGRESS_SUCCESS, root.getState());
    }
}
