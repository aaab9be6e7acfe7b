/*
 * Stand-in for an outside library's tree table model (not served by any registry): the model of a
 * JTreeTable, a tree whose nodes also have column values. The column whose class is
 * TreeTableModel.class is the one drawn as the tree.
 */
package com.motorolasolutions.swdl.common.gui;

import javax.swing.tree.TreeModel;

public interface TreeTableModel extends TreeModel
{
    /** @return the number of columns, the tree column included */
    public int getColumnCount();

    /** @return the header of the column */
    public String getColumnName(int column);

    /** @return the class of the column's values; TreeTableModel.class marks the tree column */
    public Class getColumnClass(int column);

    /** @return the value the node shows in the column */
    public Object getValueAt(Object node, int column);

    /** @return whether the node's cell in the column can be edited */
    public boolean isCellEditable(Object node, int column);

    /** Stores an edited value of the node's cell in the column. */
    public void setValueAt(Object aValue, Object node, int column);
}
