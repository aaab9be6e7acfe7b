package swdl.TreeTableGUI;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

import swdl.SiteStateDB.OperationStatus;

/**
 * A node of an operation's progress tree (operation, LAN, device group, device). A leaf has the
 * name of the progress bar it stands for ("&lt;operation code&gt;:&lt;instance id&gt;[:&lt;device
 * type&gt;]"), which progress updates are matched against; inner nodes have none. The status
 * starts UNDEFINED at 0.
 */
public class OperationNode extends DefaultMutableTreeNode
{
    private static final long serialVersionUID = 1L;

    private final String progressBarName;
    private volatile OperationStatus progress = new OperationStatus();

    public OperationNode(String displayName, String progressBarName)
    {
        super(displayName);
        this.progressBarName = progressBarName;
    }

    public String getProgressBarName()
    {
        return progressBarName;
    }

    public OperationStatus getProgress()
    {
        return progress;
    }

    public void setProgress(OperationStatus progress)
    {
        this.progress = progress;
    }

    /**
     * Ends this node and every node below it in the given state (used for a cancel), at 100 like
     * the other finished nodes, so the operation's total can still reach 100.
     */
    public void setOperationStateRecursive(OperationStatus.State state)
    {
        setProgress(new OperationStatus(state, 100));
        Enumeration<?> nodes = children();
        while (nodes.hasMoreElements())
        {
            ((OperationNode) nodes.nextElement()).setOperationStateRecursive(state);
        }
    }
}
