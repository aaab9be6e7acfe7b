package swdl.TreeTableGUI;

import com.motorolasolutions.swdl.common.gui.TreeTableModel;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base of the tree table models of this package: keeps the root and the tree model listeners.
 * Subclasses give the children and the columns. The tree column is the one whose class is
 * TreeTableModel.class; only its cells are editable here, which lets the tree table pass clicks
 * on them to its tree.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel
{
    protected Object root;
    protected EventListenerList listenerList = new EventListenerList();

    public AbstractTreeTableModel(Object root)
    {
        this.root = root;
    }

    @Override
    public Object getRoot()
    {
        return root;
    }

    @Override
    public boolean isLeaf(Object node)
    {
        return getChildCount(node) == 0;
    }

    /**
     * The tree does not edit nodes, so there is nothing to store.
     */
    @Override
    public void valueForPathChanged(TreePath path, Object newValue)
    {
    }

    @Override
    public int getIndexOfChild(Object parent, Object child)
    {
        for (int i = 0; i < getChildCount(parent); i++)
        {
            if (getChild(parent, i) == child)
            {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void addTreeModelListener(TreeModelListener listener)
    {
        listenerList.add(TreeModelListener.class, listener);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener listener)
    {
        listenerList.remove(TreeModelListener.class, listener);
    }

    @Override
    public Class getColumnClass(int column)
    {
        return Object.class;
    }

    @Override
    public boolean isCellEditable(Object node, int column)
    {
        return getColumnClass(column) == TreeTableModel.class;
    }

    @Override
    public void setValueAt(Object aValue, Object node, int column)
    {
    }
}
