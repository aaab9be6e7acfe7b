/*
 * Serves an operation's progress tree to a tree table: children come straight from the Swing tree
 * nodes, column 0 carries the tree and later columns carry each node's progress.
 */
package swdl.TreeTableGUI;

import com.motorolasolutions.swdl.common.gui.TreeTableModel;

import javax.swing.tree.TreeNode;

import swdl.SiteStateDB.OperationStatus;

/**
 * Tree table model of an operation's progress tree: the tree column names the nodes
 * (operation, LAN, device), each further column (one per header) shows the node's
 * OperationStatus.
 */
public class TransferOperationModel extends AbstractTreeTableModel
{
    private static final String TREE_COLUMN_NAME = "Operation";

    private final String[] columnNames;

    public TransferOperationModel(String[] columnHeaders, OperationNode root)
    {
        super(root);
        // One more slot than the headers, so header i lands at column i+1; headers {"Status"} give
        // {"Operation", "Status"}.
        columnNames = new String[columnHeaders.length + 1];
        columnNames[0] = TREE_COLUMN_NAME;
        System.arraycopy(columnHeaders, 0, columnNames, 1, columnHeaders.length);
    }

    @Override
    public int getChildCount(Object node)
    {
        return ((TreeNode) node).getChildCount();
    }

    @Override
    public Object getChild(Object parent, int index)
    {
        return ((TreeNode) parent).getChildAt(index);
    }

    @Override
    public int getColumnCount()
    {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column)
    {
        return columnNames[column];
    }

    @Override
    public Class getColumnClass(int column)
    {
        // Marking column 0 as TreeTableModel.class makes the inherited isCellEditable true only
        // there.
        return (column == 0) ? TreeTableModel.class : OperationStatus.class;
    }

    @Override
    public Object getValueAt(Object node, int column)
    {
        // Every column after 0 returns the same OperationStatus, so the node must be an
        // OperationNode or the cast fails.
        return (column == 0) ? node.toString() : ((OperationNode) node).getProgress();
    }
}
