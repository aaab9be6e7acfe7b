/*
 * Shows configuration rows in a Swing table where each row is found by an ID held in a hidden
 * first model column, and the second model column holds a row indicator icon. Callers address data
 * by row ID and a zero-based data column. Each method adds 2 to get the model column, or 1 to get
 * the view column, because model column 0 is removed from the view. setColumnEditor installs a
 * checkbox, combo or text editor and a matching renderer per column; each editor reports to
 * tableCellGainedFocus, and the editor remembered there later lets setValueAt, cancelEditing and
 * fieldFocusLost reach the cell being edited. A resize listener on the table and its scroll pane
 * turns column auto-resize on or off depending on whether the table fits.
 */
package pnm.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import pnm.config.misc.Constants;
import pnm.util.PnmActiveObject;
import pnm.util.Translator;

import swdl.Util.SwdlLogger;

/**
 * This class is a wrapper for JTable. Its functionality allows properly
 * managing configuration data. Supported field cell types: String, Integer,
 * boolean, enumerated. It allows you to set any cell as editable or not for any
 * given row.
 */
public class UIConfigTable extends JTable implements Constants, UIFocusLostListener
{
    /**
     * Tag passed to SwdlLogger with every message logged here.
     */
    private static final String FILE = "UIConfigTable";

    ////////////////////////////////
    // Static Variables
    ////////////////////////////////
    private static int c_id = 0;

    ////////////////////////////////
    // Private Instance Variables
    ////////////////////////////////
    private final ConfigTableModel tableModel;
    /**
     * When false, markSelectedRowForDelete and markSelectedRowForUndelete only log an error.
     */
    private final boolean isDynamic;

    private final JPopupMenu popupMenu = null;

    /**
     * Indexed by model column; slots 0 and 1 stay null, and setColumnEditor stores each data
     * column's UIConfigField here so setItems can reach the enum field.
     */
    private final Object columnEditors[];
    /**
     * Holds the obj of the latest setColumnValuesInfo call that flagged a new column; one field
     * serves every flagged column.
     */
    private Object valuesCallback = null;
    /**
     * A single "..." button shared by every text column flagged in isAValuesColumn; its event
     * arguments are reset each time such a cell opens.
     */
    private final UIButton m_okButton = new UIButton("...");
    /**
     * Reused for every text cell edit: emptied and refilled whenever a text editor opens, so only
     * one text cell can show it at a time.
     */
    private final JPanel textCellPanel = new JPanel(new BorderLayout());
    /**
     * Indexed by model column; TRUE marks a column whose text cells show the "..." button.
     */
    private final Boolean isAValuesColumn[];
    /**
     * Editor most recently opened by any column; null until the first edit starts and not cleared
     * afterwards.
     */
    private DefaultCellEditor cellWithFocus;
    private final String id;

	/**
	 * Set by setScrollPaneHandle; while null, setTablePreferredSize and the resize listener do
	 * nothing.
	 */
	JScrollPane scrollPaneHandle;
    /**
     * Below this row count setTablePreferredSize fits the scroll pane's height to the table; from
     * this count on the pane keeps its height and scrolls.
     */
    private final int maxGuiRows = 10;
    
    /**
     * Optional; told by tableCellGainedFocus each time a cell edit starts.
     */
    private UIFocusGainedListener mFocusListener;

    ////////////////////////////////
    // Constructors and Initialization
    ////////////////////////////////
    /**
     * Constructor.
     *
     * @param headers Array of column headers.
     * @param isDynamic true - allows you to add/delete rows.<br>
     * false - Add/Delete operation is not allowed.
     */

    public UIConfigTable( String[] headers, boolean isDynamic )
    {
        {
            // When the system property is set, a plain 14-point font of that name replaces the
            // default; StringCellRenderer applies the same rule on every paint.
            String fontName = System.getProperty("pnm.config.font");
            if (fontName != null) {
                Font newFont = new Font(fontName,Font.PLAIN,14);
                this.setFont(newFont);
            }
        }
        this.isDynamic = isDynamic;
        // The column count is read from the model rather than from headers, and it sizes the two
        // per-column arrays below.
        this.tableModel = new ConfigTableModel( headers, this.isDynamic );
        this.setModel( this.tableModel );
        int numberOfColumns = this.tableModel.getColumnCount();
        if( this.isDynamic ) {
            this.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        }
        else {
           this.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        }
        // Column order must stay fixed because every method maps data columns to view columns by a
        // fixed offset.
        this.getTableHeader().setReorderingAllowed( false );
        this.setColumnSelectionAllowed( false );
        this.setCellSelectionEnabled( true );
        this.setRowSelectionAllowed( true );
        this.setOpaque( true );
        this.setBackground( Color.white );
        this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	    this.addComponentListener( new ScrollPaneResizeListener() );
        // Each column is fitted to its header once here; later changes to headers or data do not
        // refit the widths.
        Enumeration eColumns = this.getColumnModel().getColumns();
        while( eColumns.hasMoreElements() ) {
            TableColumn column = (TableColumn) eColumns.nextElement();
            column.sizeWidthToFit();
            column.setPreferredWidth( column.getWidth() );
        }
        // Index 1 is still model column 1 here, since the ID column is removed only below, so this
        // pins the indicator icon column at 20 pixels.
        this.getColumnModel().getColumn( 1 ).setMaxWidth( 20 );
        this.getColumnModel().getColumn( 1 ).setMinWidth( 20 );
        this.getColumnModel().getColumn( 1 ).setPreferredWidth( 20 );
        this.columnEditors = new Object[numberOfColumns];
        this.columnEditors[0] = null;
        this.columnEditors[1] = null;
		// Filled with Boolean.FALSE so the auto-unboxing in the text editor and in
		// setColumnValuesInfo never meets null.
		this.isAValuesColumn = new Boolean[numberOfColumns];
        for( int i = 0; i < numberOfColumns; i++ ) this.isAValuesColumn[i] = Boolean.FALSE;
        // remove the first column, which is just there to store the row ID
        super.removeColumn( this.getColumnModel().getColumn( 0 ) );
        // After the removal, view column k shows model column k+1, which is why methods below add
        // 1 for a view column and 2 for a model column.
        this.setRowHeight( 20 );
        this.id = "UIConfigTable" + getId();
    }

    /**
     * Synchronized so tables built on different threads still get distinct numbers.
     */
    private static synchronized int getId() {
        return c_id++;
    }

    /**
     * Returns String with information about the table.
     *
     * @return String String.
     **/
    public String toString()
    {
        // Unique per instance, built from the static counter in the constructor.
        return this.id;
    }

    /**
     * Set the editor to the string, integer, boolean or enumerated
     * GUI component.
     *
     * @param column Which column field is associated with.
     * @param configField The field reference from which the
     * component is obtained.
     */
    public void setColumnEditor( int column, UIConfigField configField )
    {
        column++; // because 1st column in the table is actually an ID column
        // Stays null for an unsupported component; then nothing is installed and only an error is
        // logged.
        DefaultCellEditor cellEditor = null;
        Component component = configField.getComponent();
        // The editor kind is chosen by the component's type: a checkbox for boolean, a combo box
        // for enumerated, a text field for string or integer.
        if( component instanceof JCheckBox )
        // boolean - 1 = true; 0 = false
        {
            cellEditor =
                new DefaultCellEditor( (JCheckBox)component )
                {
                    // Stored boolean cells are integers, so a checked box commits
                    // Constants.INT_TRUE and an unchecked one INT_FALSE.
                    public Object getCellEditorValue()
                    {
                        return
                            ( (JCheckBox)this.editorComponent ).isSelected()
                                ? Constants.INT_TRUE
                                : Constants.INT_FALSE;
                    }

                    // The stored value's text must parse as an integer or Integer.parseInt throws;
                    // only 1 shows as checked, so 0 and 2 both show unchecked.
                    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
                    {
                        ( (JCheckBox)this.editorComponent ).setSelected( 1 == Integer.parseInt( value.toString() ) );
                        ( (JCheckBox)this.editorComponent ).setHorizontalAlignment( SwingConstants.CENTER );
                        // Records this editor so setValueAt, cancelEditing and fieldFocusLost can
                        // reach it while it is open.
                        tableCellGainedFocus(this);
                        return this.editorComponent;
                    }
                };
            // The renderer draws the same rule, 1 means checked, whenever the cell is not being
            // edited.
            this.getColumnModel().getColumn( column ).setCellRenderer( new CheckBoxCellRenderer() );
        }
        else if( component instanceof JComboBox )
        // enumerated
        {
            // configField must also be a UIComboField, or this cast throws ClassCastException.
            final UIComboField comboField = (UIComboField)configField;
            cellEditor =
                new DefaultCellEditor( (JComboBox)component )
                {
                    public Object getCellEditorValue()
                    {
                        // The combo lists display names; the chosen name is mapped back to its
                        // value, so the model keeps codes rather than labels.
                        String displayName = (String)( (JComboBox)this.editorComponent ).getSelectedItem();
                        return( comboField.getValueFor( displayName ) );
                    }

                    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
                    {
                        // Loads the combo from the stored code; the value's text must parse as an
                        // integer.
                        comboField.setValue( Integer.valueOf( value.toString() ) );
                        tableCellGainedFocus(this);
                        return this.editorComponent;
                    }
                };
            // The renderer maps each stored code to its label through the same field.
            this.getColumnModel().getColumn( column ).setCellRenderer( new ComboBoxCellRenderer( (UIComboField)configField ) );
        }
        else if( component instanceof JTextField )
        // string or integer
        {
            cellEditor =
                new DefaultCellEditor( (JTextField)component )
                {
                    // value is cast to String, so a text column must store String or null.
                    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
                    {
                        ( (JTextField)this.editorComponent ).setText( (String)value );
                        // The shared panel is emptied first so no editor from another text column,
                        // and no button from a flagged column, remains in it.
                        UIConfigTable.this.textCellPanel.removeAll();
                        UIConfigTable.this.textCellPanel.add( this.editorComponent, BorderLayout.CENTER );
                        // column here is the view column; adding 1 gives the model column that
                        // isAValuesColumn and the model's callbacks use.
                        if( UIConfigTable.this.isAValuesColumn[column + 1] )
                        {
                            Object[] args = new Object[1];
                            // Passes the callback stored for this cell by setCallbackObject; for
                            // example, data column 0 of row 3 reads model cell (3, 2).
                            args[0] = UIConfigTable.this.tableModel.getCallback( row, column + 1 );
                            UIConfigTable.this.m_okButton.setButtonEvent( args );
                            UIConfigTable.this.textCellPanel.add( UIConfigTable.this.m_okButton, BorderLayout.EAST );
                        }
                        tableCellGainedFocus(this);
                        // The panel is returned instead of the text field so the button, if added,
                        // sits to the right of the text.
                        return UIConfigTable.this.textCellPanel;
                    }
                };
            this.getColumnModel().getColumn( column ).setCellRenderer( new StringCellRenderer() );
        }
        else
        {
            // An unsupported component leaves the column with its default editor and renderer.
            SwdlLogger.error( FILE, "unsupported cell editor given to setColumnEditor" );
        }

        if (cellEditor != null) {
            // A single click starts editing, instead of the two clicks DefaultCellEditor sets for
            // text fields.
            cellEditor.setClickCountToStart(1);
            this.getColumnModel().getColumn( column ).setCellEditor( cellEditor );
            // column + 1 is the model column, matching the column + 2 lookup setItems makes for
            // the same data column.
            this.columnEditors[column + 1] = configField;
        }
    }

    /**
     * Flags a data column so its text cells show the "..." button, which calls method on obj. Only
     * the first call per column has effect. Because the button is shared, each newly flagged
     * column replaces the target and method for all flagged columns.
     */
    public void setColumnValuesInfo( Object obj, String method, int column )
    {
        // Data column to model column; data column 1, for example, becomes model column 3.
        column += 2;

        if( !this.isAValuesColumn[column] )
        {
            this.isAValuesColumn[column] = Boolean.TRUE;
            this.valuesCallback = obj;
            // obj must be a PnmActiveObject, or this cast throws ClassCastException.
            this.m_okButton.setButtonEvent( (PnmActiveObject)this.valuesCallback, method, null );
        }
    }

    /**
     * Loads a new item list into the enum field of a data column, skipping the reload when the
     * field already holds list tableId, and then also leaving the model's default untouched.
     */
    public void setItems( Vector items, Vector codes, int tableId, Integer defaultIndex, int column )
    {
        Object editor = this.columnEditors[column + 2];
        if( editor instanceof UIEnumField )
        {
            if( ( (UIEnumField)editor ).getEnumListId() != tableId )
            {
                ( (UIEnumField)editor ).setItems( items, codes, defaultIndex, tableId );
                // The model's default is changed only together with a new list.
                this.tableModel.setDefaultValue( defaultIndex, column );
            }
        }
        else
        {
            SwdlLogger.error( FILE, "setItems called on a non-enum column!" );
        }
    }

    /*
     * Mark selected row as deleted. If the isDynamic variable is not set, only an error is logged.
     */
    public void markSelectedRowForDelete()
    {
        if( this.isDynamic )
        {
            // No row sorting is set up, so the view row from getSelectedRow is used directly as
            // the model row.
            int row = super.getSelectedRow();
            if( row != -1 ) // otherwise, nothing selected
            {
                this.tableModel.setRowEditable( row, false );
                // The row is only marked: it turns read-only and shows the deleted icon in
                // indicator column 1, but stays in the model until deleteRow.
                this.tableModel.setCellValue( UIConstants.ITEM_DELETED_ICON, row, 1 );
            }
        }
        else
        {
            SwdlLogger.error( FILE, "markSelectedRowForDelete - not supported!" );
        }
    }

    /*
     * Mark selected row as undeleted. If the isDynamic variable is not set, only an error is logged.
     */
    public void markSelectedRowForUndelete( ImageIcon originalIcon )
    {
        if( this.isDynamic )
        {
            int row = super.getSelectedRow();
            if( row != -1 ) // otherwise, nothing selected
            {
                this.tableModel.setRowEditable( row, true );
                // The caller supplies the icon to restore because the deleted icon has overwritten
                // it.
                this.tableModel.setCellValue( originalIcon, row, 1 );
            }
        }
        else
        {
            SwdlLogger.error( FILE, "markSelectedRowForUndelete - not supported!" );
        }
    }

    /*
     * Open the specified cell in edit mode and bring the focus to the cell.
     * Routine is not applicable to cells which require a combo box to be expanded.
     */
    public void editCellAt( Object rowID, int column, boolean passOnValueChange )
    {
        // The row ID is found by a linear search; an unknown ID logs an error and starts no edit.
        int row = this.getRowIndexFromId( rowID );
        if( row != -1 )
        {
            // Data column to view column; column - 1 below maps back to the data column that
            // getValueAt expects.
            column++;
            this.setRowSelectionInterval( row, row );
            this.setColumnSelectionInterval( column, column );
            boolean editing = this.editCellAt( row, column );
            // cellWithFocus is set by the column editor's getTableCellEditorComponent, which runs
            // inside the editCellAt call above. It is used only when it is the editor that is now
            // editing this cell.
            Component comp = ( editing && this.getCellEditor() == this.cellWithFocus ) ? this.cellWithFocus.getComponent() : null;
            if( comp instanceof JTextField )
            {
                Object o = this.getValueAt( rowID, column - 1 ); // expects model column
                if( null != o )
                {
                    // Puts the caret after the last character; a value of "abc" puts it at 3, so
                    // typing appends to the text.
                    int l = o.toString().length();
                    ( (JTextField)comp ).setCaretPosition( l );
                }
                else
                {
                    ( (JTextField)comp ).setCaretPosition( 0 );
                }
                // Focus moves into the field so keystrokes go to the editor rather than to the
                // table.
                comp.requestFocus();
            }
            // Set whether or not editing started above.
            this.tableModel.setForceValueChange( passOnValueChange );
        }
        else
        {
            SwdlLogger.error( FILE, "editCellAt - cannot find rowIndex from rowId!" );
        }
    }

    /**
     * Sets a translated header tooltip for a data column.
     */
    public void setColumnToolTip( int column, String toolTip )
    {
        // Data column to view column.
        column++;
        TableColumn tableColumn = this.getColumnModel().getColumn( column );
        if( null != tableColumn )
        {
            TableCellRenderer renderer = tableColumn.getHeaderRenderer();
            if( null == renderer )
            {
                // A column without its own header renderer gets a fresh default one, so the
                // tooltip set below shows on this column's header only.
                renderer = new JTableHeader().getDefaultRenderer();
                tableColumn.setHeaderRenderer( renderer );
            }
            if( renderer instanceof DefaultTableCellRenderer )
            {
                ( (DefaultTableCellRenderer)renderer ).setToolTipText( Translator.defaultTranslate(6, toolTip) );
            }
        }
        else
        {
            SwdlLogger.error( FILE, "setColumnToolTip: cannot find column with index: " + column );
        }
    }

    /**
     * Add a new row at the row given, with no values present.
     *
     * @param row Location to insert the row.
     *
     * @return Object The 'new' row id.
     */
    public Object addRow( int row )
    {
        // The ID comes from ConfigTableModel's own counter, not from this table's c_id.
        Integer newId = ConfigTableModel.getId();
        // The two nulls leave the new row empty; the caller fills it through setValueAt using the
        // returned ID.
        this.tableModel.insertRow( row, newId, null, null );
        // Refits the scroll pane while the table has fewer than maxGuiRows rows.
        setTablePreferredSize();
        return newId;
    }

    /**
     * Removes the row with this ID from the model; unlike addRow, it does not recompute the scroll
     * pane's preferred size.
     */
    public void deleteRow( Object rowID )
    {
        int row = getRowIndexFromId( rowID );
        if( row != -1 ) this.tableModel.removeRow( row );
        else
        {
            SwdlLogger.error( FILE, "deleteRow - cannot get rowIndex from rowId!" );
        }
    }

    /**
     * Writes value to model column column + 2 of the row with this ID, then keeps any open editor
     * in line with it.
     */
    public void setValueAt( Object value, Object rowID, int column )
    {
        int row = getRowIndexFromId( rowID );
        if( row != -1 )
        {
            this.tableModel.setCellValue( value, row, column + 2 );
            // When this very cell is being edited, the editor's text is replaced too, so stopping
            // the edit does not write the old text back.
            if( this.isEditing() && this.isCellSelected( row, column + 1 ) )
            {
                // Only a text editor is updated this way; checkbox and combo editors keep the
                // state they had.
                if( this.cellWithFocus != null )
                {
                    Component comp = this.cellWithFocus.getComponent();
                    if( comp instanceof JTextField )
                    {
                        ( (JTextField)comp ).setText( value == null ? "" : value.toString() );
                    }
                }
            }
            else if( this.getColumnModel().getColumnCount() > column + 1 )
            {
                // remove any previously opened editors
               	CellEditor tce = this.getColumnModel().getColumn( column + 1 ).getCellEditor();
                // The column count guard keeps getColumn from throwing for a data column that has
                // no view column; cancelling drops any pending input so it cannot overwrite the
                // value just set.
                if( tce != null ) tce.cancelCellEditing();
            }
        }
        else
        {
            SwdlLogger.error( FILE, "setValueAt - cannot find rowIndex from rowId!" );
        }
    }

    /**
     * Reads model column column + 2; returns null both for an empty cell and for an unknown row
     * ID, and only the latter logs an error.
     */
    public Object getValueAt( Object rowID, int column )
    {
        Object ret = null;
        int row = getRowIndexFromId( rowID );
        if( row != -1 )
        {
            ret = this.tableModel.getValueAt( row, column + 2 );
        }
        else
        {
            SwdlLogger.error( FILE, "getValueAt - cannot find rowIndex from rowId!" );
        }
        return ret;
    }

    /**
     * Stores the object handed to the "..." button when this cell's text editor opens.
     */
    public void setCallbackObject( Object callback, Object rowID, int column )
    {
        int row = getRowIndexFromId( rowID );
        if( row != -1 )
        {
            this.tableModel.setCallback( callback, row, column + 2 );
        }
        else
        {
            SwdlLogger.error( FILE, "setCallbackObject - cannot find rowIndex from rowId!" );
        }
    }

    /**
     * Sets the icon shown in indicator column 1 for the row with this ID.
     */
    public void setRowIndicator( Object rowID, ImageIcon value )
    {
        int row = getRowIndexFromId( rowID );
        if( row != -1 )
        {
            this.tableModel.setCellValue( value, row, 1 );
        }
        else
        {
            SwdlLogger.error( FILE, "setRowIndicator - cannot find rowIndex from rowId!" );
        }
    }

    /**
     * Sets the model's per-cell editable flag, which the renderers read to choose the cell's
     * colours.
     */
    public void setEditable( boolean editable, Object rowID, int column )
    {
        int row = getRowIndexFromId( rowID );
        if( row != -1 )
        {
            this.tableModel.setCellEditable( editable, row, column + 2 );
        }
        else
        {
            SwdlLogger.error( FILE, "setCellEditable - cannot find rowIndex from rowId!" );
        }
    }

    /**
     * Sets the model's editable flag for the whole row, as opposed to setEditable's per-cell flag.
     */
    public void setRowState( Object rowID, boolean state )
    {
        int row = getRowIndexFromId( rowID );
        if( row != -1 )
        {
            this.tableModel.setRowEditable( row, state );
        }
        else
        {
            SwdlLogger.error( FILE, "setRowState - cannot find rowIndex from rowId!" );
        }
    }

    /**
     * Like setRowState for the selected row, logging an error when no row is selected.
     */
    public void setSelectedRowState( boolean state )
    {
        int row = super.getSelectedRow();
        if( row != -1 )
        {
            this.tableModel.setRowEditable( row, state );
        }
        else
        {
            SwdlLogger.error( FILE, "setSelectedRowState called with no row selected!" );
        }
    }

    public void setAllRowsEnabled( boolean editable )
    {
        this.tableModel.setAllRowsEditable( editable );
    }

    /**
     * Selects every row, though getRowSelected still returns only the first selected row's ID.
     */
    public void selectAllRows()
    {
        super.selectAll();
    }

    public void clearTable()
    {
        this.tableModel.clearTableData();
    }

    /**
     * Returns the ID in hidden model column 0 of the first selected row, or null when no row is
     * selected.
     */
    public Object getRowSelected()
    {
        Object ret = null;
        int row = super.getSelectedRow();
        if( row != -1 )
        {
            ret = this.tableModel.getValueAt( row, 0 );
        }
        return ret;
    }

    public void showHorizontalLines( boolean code )
    {
        super.setShowHorizontalLines( code );
    }

    public void showVerticalLines( boolean code )
    {
        super.setShowVerticalLines( code );
    }

    /**
     * Overrides JComponent.setEnabled without calling super, so the component's own enabled flag
     * stays as it was; only the editability of all rows changes.
     */
    public void setEnabled( boolean enabled )
    {
        this.tableModel.setAllRowsEditable( enabled );
    }

    public ConfigTableModel getTableModel()
    {
        return this.tableModel;
    }

    // notifies the table that all cell values may have changed
    public void updateTable()
    {
        // Listeners repaint, so the renderers reread values and editable flags.
        this.tableModel.fireTableDataChanged();
    }

    /**
     * ScrollPaneResizeListener may switch the mode back on the next resize of the table or its
     * scroll pane.
     */
    public void setResizeOn()
    {
        super.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

    }

    public void setResizeOff()
    {
        super.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }

    /**
     * Discards the open editor's input; does nothing before the first edit has started.
     */
    public void cancelEditing()
    {
        if( this.cellWithFocus != null ) this.cellWithFocus.cancelCellEditing();
    }

    /**
     *  Remembers the editor of the cell that gained focus and notifies
     *  the focus listener, if any.
     */
    public void tableCellGainedFocus(DefaultCellEditor editor)
    {
        // Called from each column editor's getTableCellEditorComponent, so it runs every time an
        // edit starts, before the editor is shown.
        SwdlLogger.debug(FILE, "new table cell has focus in window");
        this.cellWithFocus = editor;
        if (mFocusListener != null) {
            mFocusListener.fieldFocusGained(this, null);
        }
    }
    
    public void setUIFocusListener(UIFocusGainedListener fl)
    {
        mFocusListener = fl;
    }
    
    /**
     * Commits the pending edit, if any, when focus leaves; cancelEditing discards it instead.
     */
    public void fieldFocusLost()
    {
        if( this.cellWithFocus != null ) {
            this.cellWithFocus.stopCellEditing();
        }
    }

 	/**
 	 * Each call adds another ScrollPaneResizeListener to the given pane, so a resize of either the
 	 * table or the pane re-evaluates the column resize mode.
 	 */
 	public void setScrollPaneHandle(JScrollPane sph)
    {
        scrollPaneHandle = sph;
        ScrollPaneResizeListener scrollPaneResizeListener = new ScrollPaneResizeListener();
        scrollPaneHandle.addComponentListener( scrollPaneResizeListener );
    }

    /** Only allow the max configuration rows to be visible on the window. 
     *  Any rows above this value will cause the user to scroll down on the window
     */
    private void setTablePreferredSize()
    {
        Dimension t,s;
        if( null != scrollPaneHandle ) 
        {
            t = this.getPreferredSize();
            s = scrollPaneHandle.getPreferredSize();
            // The width is kept from the scroll pane's own preferred size; only the height may
            // change.
            int w = (int)(s.getWidth());
            int h = (int)(s.getHeight());
            // With 20-pixel rows and 3 rows, a table preferred height of 60 makes the pane ask for
            // 60 + 40 = 100 pixels; from 10 rows on, the pane keeps its previous height.
            if ( this.getRowCount() < maxGuiRows )
                h = (int)(t.getHeight()) + 4*10;
            scrollPaneHandle.setPreferredSize(new Dimension(w,h));

        }

    }

    /**
     * Re-evaluates, on every resize of the component it is added to, whether columns should
     * stretch to the pane's width.
     */
    private class ScrollPaneResizeListener implements ComponentListener
    {
        public void componentResized(ComponentEvent e)
        {
            Dimension t,s;
            if( null != scrollPaneHandle ) 
            {
                t = UIConfigTable.this.getPreferredSize();
                s = scrollPaneHandle.getSize();
                int w = (int)t.getWidth();
                // Despite its name, h holds the scroll pane's current width.
                int h = (int)s.getWidth();
                // If the table's preferred width fits, its columns stretch to fill the pane;
                // otherwise columns keep their widths and may extend past the pane's visible
                // width.
                if (  w <= h ) 
                {
                    UIConfigTable.this.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
                }
                else
                {
                      UIConfigTable.this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                }
            }

        }
        /**
         * Only resize events matter; hide, show and move are ignored.
         */
        public void componentHidden(ComponentEvent e)
        {
        }
        public void componentShown(ComponentEvent e)
        {
        }
        public void componentMoved(ComponentEvent e)
        {
        }
    }

    /**
     * Scans model column 0 with equals and returns the first matching row, or -1 for an unknown or
     * null ID; every ID-based method calls this, so its cost grows with the row count.
     */
    private int getRowIndexFromId( Object rowID )
    {
        int ret = -1;
        for( int i = 0; i < this.tableModel.getRowCount(); i++ )
        {
            Object o = this.tableModel.getValueAt( i, 0 );
            if( o != null && o.equals( rowID ) )
            {
                ret = i;
                break;
            }
        }
        return ret;
    }

    ////////////////////////////////
    // Inner classes
    ////////////////////////////////
    class CheckBoxCellRenderer extends JCheckBox
        implements TableCellRenderer
    {
        public CheckBoxCellRenderer()
        {
        }

        /**
         * Paints an integer cell as a centred checkbox, coloured by selection first and then by
         * the cell's editable flag.
         */
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
        {
            // View column to model column for isCellEditable; the view row is used unchanged as
            // the model row.
            column++;
            int rowModel = row;
            // Records that selection colours were already set, so the branches below leave them in
            // place.
            boolean superclassCalled = false;

            // A selected row's cells use highlight colours unless the cell has focus.
            if( table.isRowSelected( row ) && !hasFocus )
            {
                this.setBackground( SystemColor.textHighlight );
                this.setForeground( SystemColor.textHighlightText );
                superclassCalled = true;
            }
            // Editable cells draw an enabled box on white.
            if( UIConfigTable.this.tableModel.isCellEditable( rowModel, column ) )
            {
                this.setEnabled( true );
                if( !superclassCalled )
                {
                    this.setBackground( Color.white );
                }
            }
            else if( table.isRowSelected( row ) )
            {
                if( !superclassCalled )
                {
                    this.setBackground( SystemColor.textHighlight );
                    this.setForeground( SystemColor.textHighlightText );
                }
            }
            else
            {
                // Read-only cells in an unselected row draw a disabled box on light grey.
                this.setEnabled( false );
                if( !superclassCalled )
                {
                    this.setBackground( Color.lightGray );
                }
            }

            // Same rule as the editor: only 1 is checked, and text that is not an integer throws.
            this.setSelected( 1 == Integer.parseInt( value.toString() ) );
            this.setHorizontalAlignment( SwingConstants.CENTER );
            return this;
        }
    }

    /**
     * Paints a stored code as its label from the given UIComboField, with the same colour rules as
     * StringCellRenderer.
     */
    class ComboBoxCellRenderer extends DefaultTableCellRenderer
    {
        private final UIComboField comboBox;

        public ComboBoxCellRenderer( UIComboField comboField )
        {
            this.comboBox = comboField;
        }

        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
        {
            // View column to model column for isCellEditable.
            column++;
            int rowModel = row;

            // Tests run in order: selected unfocused cell, then editable, then any cell in a
            // selected row; so a focused editable cell in a selected row paints white.
            if( table.isRowSelected( row ) && !hasFocus )
            {
                this.setBackground( SystemColor.textHighlight );
                this.setForeground( SystemColor.textHighlightText );
            }
            else if( UIConfigTable.this.tableModel.isCellEditable( rowModel, column ) )
            {
                this.setBackground( Color.white );
                this.setForeground( Color.black );
            }
            else if( table.isRowSelected( row ) )
            {
                this.setBackground( SystemColor.textHighlight );
                this.setForeground( SystemColor.textHighlightText );
            }
            else
            {
                this.setBackground( Color.lightGray );
                this.setForeground( Color.black );
            }

            // An unknown code paints as empty text rather than as its number.
            String s = this.comboBox.getLabelFor( Integer.valueOf( value.toString() ) );
            setText( s != null ? s : "" );
            return this;
        }
    }

    class StringCellRenderer extends DefaultTableCellRenderer
    {
        public StringCellRenderer()
        {
        }

        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
        {
            {
                // The property is read on every paint, so a new value takes effect on later
                // paints.
                String fontName = System.getProperty("pnm.config.font");
                if (fontName != null) {
                    Font newFont = new Font(fontName,Font.PLAIN,14);
                    this.setFont(newFont);
                }
            }
            column++;
            int rowModel = row;

            if( table.isRowSelected( row ) && !hasFocus )
            {
                this.setBackground( SystemColor.textHighlight );
                this.setForeground( SystemColor.textHighlightText );
            }
            else if( UIConfigTable.this.tableModel.isCellEditable( rowModel, column ) )
            {
                this.setBackground( Color.white );
                this.setForeground( Color.black );
            }
            else if( table.isRowSelected( row ) )
            {
                this.setBackground( SystemColor.textHighlight );
                this.setForeground( SystemColor.textHighlightText );
            }
            else
            {
                this.setBackground( Color.lightGray );
                this.setForeground( Color.black );
            }
            // null paints as empty text; other values paint through toString.
            setText( value != null ? value.toString() : "" );
            return this;
        }
    }
}
