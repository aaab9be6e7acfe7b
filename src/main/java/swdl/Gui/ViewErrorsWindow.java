package swdl.Gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.ErrorsReader;
import swdl.Util.SwdlLogger;

/**
 * This class defines a window which is used to display errors of devices.
 * The errors are fetched by the ErrorsReader class.
 *
 */
public class ViewErrorsWindow extends JDialog implements ActionListener,
                                                         TableModelListener {


   private static final int ERR_TEXT_COL         = 3;
   private static final int ERR_TEXT_COL_SIZE = 470;
   private static final int ERR_CODE_COL_SIZE     = 80;
   private static final int DEV_TYPE_COL_SIZE     = 130;
   private static final int IP_COL_SIZE           = 80;
   private static final long serialVersionUID     = -6188144067815421651L;

   /**
    * This string contains the "name of this class file", which is used as part of
    * the log messages of this class.
    */
   private static final String FILE = "ViewErrorsWindow.java";

   private JPanel    mainPnl     = null;
   private JPanel    buttonPnl   = null;
   private JPanel    labelPnl    = null;
   private JTable    errTable    = null;
   private ErrTableModel errTableModel = null;
   private JScrollPane scrollPane = null;
   private JButton   refreshBtn  = null;
   private String    refreshStr  = "Refresh";
   private JButton   closeBtn    = null;
   private String    closeStr    = "Close";
   private JLabel    statusLbl   = null;
   private JLabel    statusLblFinish = null;
   private JLabel    statusLblError = null;
   private final String loading = "Retrieving data from the devices... This may take a couple of minutes if some devices are unavailable.";
   private final String finish = "All data has been retrieved.";
   private final String error = "Error occured while retrieving data!";

   private String    ipAddr     = "";
   private int       zoneId     = 0;
   private int       siteId     = 0;
   private int       subSiteId  = 0;
   private DeviceTypeConstantInformation devType;

   private boolean   errFlag    = false;

   /**
    * Must match the length of colNames in ErrTableModel.
    */
   public static final int NUM_OF_COLUMNS = 4; // IP Address, Device Name, Error Code, Message

   /**
    * This constructor is not modal, fetches nothing and does not show the window; the caller
    * decides what to do next.
    */
   public ViewErrorsWindow( JFrame owner ) {
      super ( owner, "View Errors" );
      createAndShowGUI();
       }

   public ViewErrorsWindow( JFrame owner, String ip, DeviceTypeConstantInformation deviceType) {
      // The window is modal, so setVisible(true) blocks. ipAddr and devType are set before
      // getErrors because ErrorsReader receives them in its constructor, and the reader thread is
      // started before the blocking call.
      super ( owner, "View Errors", true );
      createAndShowGUI();
      ipAddr = ip;
      devType = deviceType;
      //show waiting label and cursor
      getErrors();
      setVisible(true);
   }

   public ViewErrorsWindow(JFrame owner, int zoneId, int siteId, int subSiteId) {
	   super ( owner, "View Errors", true );
	      createAndShowGUI();
	      this.zoneId = zoneId;
	      this.siteId = siteId;
	      this.subSiteId = subSiteId;
	      //show waiting label and cursor
	      getErrors();
	      setVisible(true);
   }
   
   private void createAndShowGUI( ) {

      // Closing is handled in processWindowEvent instead, which hides and disposes the dialog.
      setDefaultCloseOperation (DO_NOTHING_ON_CLOSE);
      mainPnl = new JPanel();
      mainPnl.setLayout( new BoxLayout (mainPnl, BoxLayout.LINE_AXIS) );
      mainPnl.setBorder(BorderFactory.createTitledBorder(" Errors: "));
      mainPnl.setPreferredSize( new Dimension (790,145) );

      errTableModel = new ErrTableModel();
      errTable    = new JTable( errTableModel );
      errTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
      
      scrollPane   = new JScrollPane( errTable );
      // With auto-resize off, the preferred widths below are kept as set, and wide messages scroll
      // horizontally.
      errTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      initColumnWidth();
      mainPnl.add( scrollPane );
      buttonPnl   = new JPanel();
      buttonPnl.setLayout( new FlowLayout( FlowLayout.CENTER, 40, 10 ) );
      refreshBtn  = new JButton( refreshStr );
      refreshBtn.addActionListener( this );
      // Stays disabled until refreshWndStatus runs, so only one fetch can be in progress at a
      // time.
      refreshBtn.setEnabled(false);
      closeBtn    = new JButton( closeStr );
      closeBtn.addActionListener( this );
      buttonPnl.add( refreshBtn );
      buttonPnl.add( closeBtn   );

      labelPnl = new JPanel();
      labelPnl.setLayout( new BoxLayout (labelPnl, BoxLayout.PAGE_AXIS) );
      statusLbl = new JLabel( loading );
      statusLbl.setAlignmentX( Component.CENTER_ALIGNMENT );
      labelPnl.add(statusLbl);
      statusLblFinish = new JLabel( finish );
      statusLblFinish.setAlignmentX( Component.CENTER_ALIGNMENT );
      labelPnl.add(statusLblFinish);
      statusLblFinish.setVisible(false);
      statusLblError = new JLabel( error );
      statusLblError.setAlignmentX( Component.CENTER_ALIGNMENT );
      labelPnl.add(statusLblError);
      statusLblError.setVisible(false);

      getContentPane().add(labelPnl,  BorderLayout.PAGE_START);
      getContentPane().add(mainPnl,   BorderLayout.CENTER);
      getContentPane().add(buttonPnl, BorderLayout.PAGE_END);

      setSize (new Dimension(400, 120));
      setLocation (240,250);
      // pack() recomputes the size from the panels' preferred sizes.
      pack();
   }

   /***********************************************************************************************
    *  initialize the column width so the messages are displayed more properly
    * <br> USAGE: ViewErrorsWindow();
    *             initColumnWidth( );
    * @PRE: errTable must be initialized
    * @POST: column width are set
    *************************************************************************************************/
   private void initColumnWidth() {
	   // These indices follow the order of colNames in ErrTableModel: IP, device name, code,
	   // message.
	   errTable.getColumnModel().getColumn(0).setPreferredWidth(ViewErrorsWindow.IP_COL_SIZE);
	   errTable.getColumnModel().getColumn(1).setPreferredWidth(ViewErrorsWindow.DEV_TYPE_COL_SIZE);
	   errTable.getColumnModel().getColumn(2).setPreferredWidth(ViewErrorsWindow.ERR_CODE_COL_SIZE);
	   errTable.getColumnModel().getColumn(3).setPreferredWidth(ViewErrorsWindow.ERR_TEXT_COL_SIZE);
   }
   
   /***********************************************************************************************
    *  This method sets an error flag
    * <br> USAGE: ViewErrorsWindow();
    *             setErrorFlag(true);
    * @PRE: window must be initialized
    * @POST: errror flag is set
    * @param flag: flag to set
    *************************************************************************************************/
   public void setErrorFlag (boolean flag) {
      // Read by refreshWndStatus to choose between the error and finish labels; getErrors resets
      // it to false at the start of each fetch.
      errFlag = flag;
   }

   /***********************************************************************************************
    * <BR> USAGE: ViewErrorsWindow();
    *             actionPerformed( ActionEvent );
    * @PRE: Event arrives
    * @POST: Responsible method is called
    * @param ev: Event that occured
    *************************************************************************************************/
   public void actionPerformed( ActionEvent ev ) {
      String cmd = ev.getActionCommand();
      // Commands are compared against the same strings used as button labels, so renaming a button
      // keeps its command in step.
      if( cmd.equals( closeStr ) ) {
         setVisible( false );
         dispose();
      }
      else if( cmd.equals( refreshStr ) ) {
         statusLblFinish.setVisible( false );
         statusLblError.setVisible( false );
         refreshBtn.setEnabled( false );
         statusLbl.setVisible( true );
        
         repaint();
         this.getErrors();
      }


   }

   /***********************************************************************************************
    * Refreshes  status field after the error have been fetched. Displays the status label and enables
    * the refresh button.
    * <br> USAGE: ViewErrorsWindow();
    *             refreshWndStatus( );
    * @PRE: window must be initialized
    * @POST: window status is refreshed
    *************************************************************************************************/
   public void refreshWndStatus() {
      // Ends the loading state that getErrors and a refresh begin: restores the cursor, shows
      // exactly one result label and re-enables Refresh.
      statusLbl.setVisible( false );
      this.setCursor(Cursor.getDefaultCursor());
      if ( errFlag ) {
         statusLblError.setVisible( true );
      }
      else {
         statusLblFinish.setVisible( true );
      }
      refreshBtn.setEnabled( true );
      repaint();
   }

   /***********************************************************************************************
    * <BR> USAGE: ViewErrorsWindow();
    *             processWindowEvent( );
    * @param e: Event that occured
    * @PRE: Event arrives
    * @POST: Responsible method is called
    *************************************************************************************************/
   protected void processWindowEvent( WindowEvent e  ) {
      // Only WINDOW_CLOSING is acted on; super is not called, so other window events go no
      // further.
      if ( e.getID() == WindowEvent.WINDOW_CLOSING) {
         setVisible( false );
         dispose();
      }
   }

   /***********************************************************************************************
    *  This method repaints the GUI table.
    * <br> USAGE: ViewErrorsWindow();
    *             tableChanged( );
    * @PRE: errTable must be initialized
    * @param  : table properties
    *************************************************************************************************/
   public void tableChanged( javax.swing.event.TableModelEvent ev ) {

      errTable.repaint();
   }
   
   /**
    * Add new row to error table model.
    * @param vector Vector containing the data to be added as a new row.
    */
   public void addRowToModel( Vector<String> vector ){
      // Re-fits the message column after every added row, and each fit scans all rows.
      errTableModel.addRow( vector );
      
      resizeColumn( ViewErrorsWindow.ERR_TEXT_COL, ViewErrorsWindow.ERR_TEXT_COL_SIZE );
   }

   /**
    * Sets the width of the column so the longest content fit. The minumum width can be
    * specified with minWidth parameter.
    * @param vColIndex The column index of the column to be resized.
    * @param minWidth The minimum width of the column.
    */
   private void resizeColumn(int vColIndex, int minWidth ) {
      TableColumn col      = errTable.getColumnModel().getColumn(vColIndex);
      int         margin   = 5;

      // Set the column width to fit the longest content
      int         width    = minWidth;
      for (int row = 0; row < errTable.getRowCount(); row++) {
         TableCellRenderer renderer = errTable.getCellRenderer(row, vColIndex);
         Component         comp     = renderer.getTableCellRendererComponent(errTable,
                 errTable.getValueAt(row, vColIndex), false, false, row, vColIndex);
         width = Math.max(width, comp.getPreferredSize().width);
      }
      // The margin is added on both sides. For example, minWidth 470 and a longest message 600
      // pixels wide give 610.
      col.setPreferredWidth( width + 2*margin );
   }

   /**
    *  Call ErrorsReader class to start reading errors from devices.
    */
   private void getErrors( ) {
      this.setCursor(new Cursor( Cursor.WAIT_CURSOR ));
      // Old rows are cleared and the error flag reset before the new reader thread starts, so
      // results from runs never mix.
      errTableModel.clearTable();
      errFlag = false;
      SwdlLogger.info(FILE, "Creating thread for getting errors from devices.");
      ErrorsReader errRdr = new ErrorsReader( this, ipAddr, devType, zoneId, siteId, subSiteId);
      // The read runs on its own thread, so the modal dialog can show and stay responsive while
      // devices are queried.
      Thread rdrThread = new Thread( errRdr );
      rdrThread.start();
   }
   
   /******************************************************************************************
    *  Sorts errors table.
    *  <br/> USAGE: sortTable()
    *****************************************************************************************/
   public void sortTable() {
      // Must be set before fireTableStructureChanged; otherwise JTable rebuilds its columns and
      // loses the widths set above.
      errTable.setAutoCreateColumnsFromModel(false);
      // This is the model's live vector, so the sort below reorders the table's rows in place.
      Vector<Vector<String>> dataVectors = errTableModel.getDataD();
      Object[] objArray = new Object[errTableModel.getRowCount()];
      
      for ( int i=0; i<objArray.length; i++) {
          objArray[i] = dataVectors.get( i );
      }
      
      Arrays.sort( objArray, new ColumnSorter() );
      
      for ( int j=0; j<objArray.length; j++) {
         dataVectors.set( j, (Vector<String>)objArray[j] );
      }
      errTableModel.fireTableStructureChanged();

   }
   
   /*******************************************************************************************
    *  Inner class ErrTableModel. Model of errors table.
    ******************************************************************************************/
   class ErrTableModel extends AbstractTableModel {

      private static final long serialVersionUID = -62382589056912282L;
      private String[] colNames = {"IP Address", "Device Name", "Error Code", "Message"};
      private Vector<Vector<String>> data = new Vector<>();
      
      /**
       * Constructor
       */
      public ErrTableModel () {    
      }
      
      /**
       * Remove all rows from error table.
       */
      public void clearTable () {
         data.clear();
         fireTableDataChanged();
      }
      
      public void addRow(Vector<String> v) {
         data.add( v );
         fireTableDataChanged();
      }

      public int getColumnCount() {
         return colNames.length;
      }

      public String getColumnName( int col ) {
         return colNames[col];
      }

      public int getRowCount() {
         return data.size();
      }

      public Vector<Vector<String>> getDataD() {
         return data;
      }
      
      public Object getValueAt (int row, int col) {
         // Every row vector must hold at least as many entries as there are columns.
         return data.get(row).get(col);
      }

      
   }
   
   /*****************************************************************************************
    *  Inner class ColumnSorter.
    ***************************************************************************************/
   class ColumnSorter implements Comparator<Object> {

        /******************************************************************************************
         * Compare two vectors.
         *****************************************************************************************/
        @Override
        public int compare(Object o1, Object o2) {
           String str1 = null;
           String str2 = null;
           
           if ( o1 instanceof Vector ) {
               Vector v1 = (Vector) o1;
               if ( v1.size() > 0 ) {
                   str1 = (String) v1.get( 0 );
               }
           }
           
           if ( o2 instanceof Vector ) {
               Vector v2 = (Vector) o2;
               if ( v2.size() > 0 ) {
                   str2 = (String) v2.get( 0 );
               }
           }
           
           // Rows that are empty or not vectors sort after all others, and two such rows compare
           // as equal.
           if (str1 == null && str2 == null ) {
              return 0;
           }
           
           if ( str1 == null ) {
               return 1; 
           }
           
           if ( str2 == null ) {
               return -1;
           }
           
           return str1.compareTo( str2 );
        }
   }
}
