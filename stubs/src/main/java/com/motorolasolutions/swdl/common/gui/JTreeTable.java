/*
 * Stand-in for an outside library's tree table (not served by any registry): a JTable whose tree
 * column (the column whose class is TreeTableModel.class) is drawn by a JTree that shares the
 * table's rows, so the table rows are the visible rows of the tree. A click in the tree column goes
 * to the tree, which expands or collapses the node; the other columns show each row node's values.
 */
package com.motorolasolutions.swdl.common.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class JTreeTable extends JTable
{
    private static final long serialVersionUID = 1L;
    private static final int DEFAULT_ROW_HEIGHT = 18;

    /** Draws the tree column; its rows are the table rows. */
    private final TreeTableCellRenderer tree;

    public JTreeTable(TreeTableModel treeTableModel)
    {
        super();
        tree = new TreeTableCellRenderer(treeTableModel);
        super.setModel(new TreeTableModelAdapter(treeTableModel));
        setDefaultRenderer(TreeTableModel.class, tree);
        setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));
        setRowHeight(tree.getRowHeight());
    }

    /**
     * Table and tree rows must have the same height, or the tree rows drift from the table rows.
     */
    @Override
    public void setRowHeight(int rowHeight)
    {
        super.setRowHeight(rowHeight);
        // Called by the JTable constructor before the tree exists.
        if (tree != null && tree.getRowHeight() != rowHeight)
        {
            tree.setRowHeight(rowHeight);
        }
    }

    @Override
    public void updateUI()
    {
        super.updateUI();
        if (tree != null)
        {
            tree.updateUI();
        }
    }

    /**
     * The tree of the tree column, also the renderer of that column. It is drawn shifted up so
     * that the row being rendered lands in the cell.
     */
    public class TreeTableCellRenderer extends JTree implements TableCellRenderer
    {
        private static final long serialVersionUID = 1L;
        private int visibleRow;

        public TreeTableCellRenderer(TreeModel model)
        {
            super(model);
            setRootVisible(true);
            setShowsRootHandles(true);
            if (getRowHeight() <= 0)
            {
                setRowHeight(DEFAULT_ROW_HEIGHT);
            }
        }

        /** The tree is always as tall as the whole table. */
        @Override
        public void setBounds(int x, int y, int width, int height)
        {
            super.setBounds(x, 0, width, JTreeTable.this.getHeight());
        }

        @Override
        public void paint(Graphics g)
        {
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column)
        {
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            visibleRow = row;
            return this;
        }
    }

    /**
     * The table model over the tree table model: one row per visible tree row, so it changes
     * whenever a node is expanded or collapsed.
     */
    private class TreeTableModelAdapter extends AbstractTableModel
    {
        private static final long serialVersionUID = 1L;
        private final TreeTableModel treeTableModel;

        TreeTableModelAdapter(TreeTableModel treeTableModel)
        {
            this.treeTableModel = treeTableModel;
            tree.addTreeExpansionListener(new TreeExpansionListener()
            {
                @Override
                public void treeExpanded(TreeExpansionEvent event)
                {
                    fireTableDataChanged();
                }

                @Override
                public void treeCollapsed(TreeExpansionEvent event)
                {
                    fireTableDataChanged();
                }
            });
        }

        private Object nodeForRow(int row)
        {
            TreePath path = tree.getPathForRow(row);
            return (path == null) ? null : path.getLastPathComponent();
        }

        @Override
        public int getColumnCount()
        {
            return treeTableModel.getColumnCount();
        }

        @Override
        public String getColumnName(int column)
        {
            return treeTableModel.getColumnName(column);
        }

        @Override
        public Class<?> getColumnClass(int column)
        {
            return treeTableModel.getColumnClass(column);
        }

        @Override
        public int getRowCount()
        {
            return tree.getRowCount();
        }

        @Override
        public Object getValueAt(int row, int column)
        {
            Object node = nodeForRow(row);
            return (node == null) ? null : treeTableModel.getValueAt(node, column);
        }

        @Override
        public boolean isCellEditable(int row, int column)
        {
            Object node = nodeForRow(row);
            return (node != null) && treeTableModel.isCellEditable(node, column);
        }

        @Override
        public void setValueAt(Object value, int row, int column)
        {
            Object node = nodeForRow(row);
            if (node != null)
            {
                treeTableModel.setValueAt(value, node, column);
            }
        }
    }

    /**
     * Never edits: it passes the mouse event on to the tree, in the tree's coordinates, so a click
     * on a node's handle (or a double click on the node) expands or collapses it.
     */
    private class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor
    {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                int column)
        {
            return tree;
        }

        @Override
        public Object getCellEditorValue()
        {
            return null;
        }

        @Override
        public boolean isCellEditable(EventObject event)
        {
            if (event instanceof MouseEvent)
            {
                MouseEvent me = (MouseEvent) event;
                for (int column = 0; column < getColumnCount(); column++)
                {
                    if (getColumnClass(column) == TreeTableModel.class)
                    {
                        int x = getCellRect(0, column, true).x;
                        tree.dispatchEvent(new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiersEx(),
                                me.getX() - x, me.getY(), me.getClickCount(), me.isPopupTrigger(), me.getButton()));
                        break;
                    }
                }
            }
            return false;
        }
    }
}
