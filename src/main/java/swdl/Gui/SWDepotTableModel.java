package swdl.Gui;

import java.util.Collections;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import swdl.SWDLResourceBundle;
import swdl.SWRepository.SWComponent;
import swdl.SWRepository.SWDepot;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.FilesetComparator;
import swdl.Util.FilesetComparatorDesc;
import swdl.Util.OIDStorage;

/** 
 * Table model listing the SW components of a depot.
 * 
 */
class SWDepotTableModel
extends AbstractTableModel
{
    private final static long serialVersionUID = -1568905325810599094L;

    private static ResourceBundle resourceBundle =
        SWDLResourceBundle.getResourceBundle(); // for localizing strings

    // names of columns
    private final String [] fileColumnNames = {
        " ", " ",
        resourceBundle.getString("FILE.Table_header_A1"),
        resourceBundle.getString("FILE.Table_header_A2"),
        resourceBundle.getString("FILE.Table_header_A3"),
        resourceBundle.getString("FILE.Table_header_A4")
    };

    private final int    numConfig1Col = 1;    // the offset of columns

    // identification of column visibility
    private boolean [] columnsVisible = {
        false,
        true,
        true,
        true,
        true,
        false
    };

    // data storage
    protected SWDepot  swDepot = null;    
    /**
     * Holds every component of the depot in depot order; each row in data refers back to this
     * list.
     */
    private Vector<SWComponent> swComponents = new Vector<SWComponent>();
    /**
     * Each row starts with the component's position in swComponents, as text, followed by its
     * detail fields. That first column is hidden.
     */
    protected Vector<Vector<String>> data = new Vector<Vector<String>>();

    /**
     * Constructor - empty
     */
    protected SWDepotTableModel(){
    }


    public SWDepotTableModel(SWDepot depot){
        this();
        swDepot = depot;
        updatedata();
    }

    // The number of columns depend on the columnAttributes
    public int getColumnCount(){
        // Four of the six columns are visible (data columns 1 to 4), so this returns 4.
        int count = 0;
        int noOfColumns = columnsVisible.length;
        for (int j = 0; j < noOfColumns; j++) {
            if (columnsVisible[j])
                count=count+1;
        }
        return count;
    }



    public String getColumnName(int columnIndex){
        int j = getVisibleColumnIndex(columnIndex);
        return fileColumnNames[j];
    }
    /*
     * Get the column index for a certain visible column 
     */
    private int getVisibleColumnIndex(int visibleColumnIndex) {
        // Maps a visible index to a data index: visible 0 gives 1 and visible 3 gives 4. An index
        // past the last visible column falls back to 0.
        int count = 0;
        for (int j = 0; j < columnsVisible.length; j++) {
            if (columnsVisible[j])
                count=count+1;
            if (count-1 == visibleColumnIndex)
                return j;
        }
        return 0;
    }


    public Object getValueAt(int row, int col){
        int j = getVisibleColumnIndex(col);
        Object o = null;
        // we want the table to be configurable
        o = data.elementAt(row).elementAt(j);
        return o;
    }

    public SWDepot getDepot(){
        return swDepot;
    }


    public int getRowCount(){
        return data.size();
    }

    public void updatedata(){

    	// swDepot must be set before this is called; the no-argument constructor leaves it null.
    	swComponents = swDepot.getSWComponents();
    	
    	//Add SWComponents 
    	data.removeAllElements();
    	Vector swCompos = swComponents;
    	boolean isAstroSWDepot = true;
    	SWComponent swComp;
    	try
        {
            // If this check throws, the depot is treated as Astro and the filter below still
            // applies.
            isAstroSWDepot = swDepot.isAstroSWDepot();
        } catch (Exception e)
        {
            
        }
    	String oid;
    	int size = swCompos.size(); 
    	for (int x = 0; x <size; x++) {
    		swComp = (SWComponent) swCompos.elementAt(x);
    		oid = swComp.getNmaVerTableOID();
    		// Only components whose OID matches a known device type or the listed prefix become
    		// rows. Row numbers and component positions therefore differ, and the first column is
    		// what links a row back to its component.
    		if (isAstroSWDepot && (DeviceTypeConstantInformation.isOidMatchOfAnyDeviceType(oid) 
    				|| OIDStorage.compareOIDs(oid, ".1.3.6.1.4.1.161.3.4.20", 10))
    				){//Filtering SWComponents of Astro type devices based on the OID number
    			Vector so = new Vector();
    			so.addElement(String.valueOf( x ));
    			so.addAll( swComp.getDetailSWComponentInfo() );
    			data.add( so );
    		}
    	}
    	    	
    }


    /**
     * index is a position in swComponents, meaning the value stored in a row's first column, not a
     * table row number.
     */
    public Object getComponent(int index){
        return swComponents.get(index);
    }



    public void sortAllRowsBy(int colIndex, boolean ascending)
    {
        // Sorting reorders only the rows; swComponents keeps depot order, so the stored positions
        // stay valid.
        Collections.sort(data, new ColumnSorter(colIndex, ascending));
    }

    /**
     * The private inner class for exclusive use in the SWDepotTableModel class.
     * This class uses the Comparator pattern seen in the Java library to
     * compare two rows in the data table and then return the result of the sort 
     * back to the calling object.
     */
    private class ColumnSorter implements Comparator<Vector>{
        private int colIndex;
        private boolean ascending;
        FilesetComparator comparator = new FilesetComparator();
        FilesetComparatorDesc descComparator = new FilesetComparatorDesc();

        //constructor
        private ColumnSorter(int colIndex, boolean ascending){
            this.colIndex = colIndex;
            this.ascending = ascending;
        }

        /**
         * @param o1
         * @param o2
         */
        public int compare(Vector o1, Vector o2)
        {   
            //add 1 to colIndex in order to offset it from visible index("Number" column) to data column index. 
            int colIndexFromData = colIndex + 1;
            // colIndex is a visible index. Adding 1 gives the data column because data column 0 is
            // hidden, so visible column 1 reads data column 2.
            Object obj1 = o1.get(colIndexFromData);
            Object obj2 = o2.get(colIndexFromData);

            // Data columns 2 and 4 use the fileset comparators. Other columns use their natural
            // ordering, with the operands swapped for descending order.
            if(ascending){
                //call compare() using the fileset comparator objects
                if((colIndexFromData == 2) || (colIndexFromData == 4))
                    return comparator.compare((String)obj1, (String)obj2);
                else 
                    return ((Comparable)obj1).compareTo(obj2);
            }
            else{
                //call compare() using the descending based fileset comparator object
                if((colIndexFromData == 2) || (colIndexFromData == 4))
                    return descComparator.compare((String)obj1, (String)obj2);
                else
                    return ((Comparable)obj2).compareTo(obj1);
            }
        }
    }//end class ColumnSorter

}
