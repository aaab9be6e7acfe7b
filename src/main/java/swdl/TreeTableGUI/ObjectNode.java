/*
 * Models one row of a device tree table: a per-column value table and colour table, a parent link,
 * a child array and an optional DeviceToContact that supplies the IP, device type and
 * proxy/control-channel flags. setAllColumns seeds every column of the subtree with the pending
 * text. setValue then overwrites cells as results arrive, and finishUpdating turns any cell whose
 * text still starts with the pending text into a fail. setEnabled pushes the enabled flag down the
 * subtree; while it is false, getValue and getColor mask the stored cells with the disabled
 * status. Leaf status comes from the child array unless the site structure type overrides it.
 */
package swdl.TreeTableGUI;

import java.awt.Color;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.tree.TreeNode;

import swdl.SubsystemValidation.DeviceToContact;
import swdl.SubsystemValidation.column.Column;
import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SiteStructureType;

/**
 * Extends TreeNode and stores the implementation of the specific nodes
 */
@SuppressWarnings("rawtypes")
public class ObjectNode implements TreeNode {
    final static Color DEFAULT_COLOR = Color.BLACK;

    public static final String VERSION_TABLE_ERROR = "Connection Problem";
    final static Color VERSION_TABLE_ERROR_COLOR = Color.red;

    public static final String DSERIES_PRIME_SITE = "DSC8000 Prime Site";
    public static final String DSERIES_SUBSITE = "DSC8000 Subsite";
    public static final String DSERIES_REPEATER_SITE = "DSC8000 Repeater Site";
    public static final String NOT_SUPPORTED = "Not supported";

    final static Color DSERIES_PRIME_SITE_COLOR = Color.green.darker();
    
    private final static String PROXY_STR = "(hc)";
    private final static String CTRLCHNL_STR = "(cc)";
    /**
     * Separator that setValue uses to split a String version cell into release and cpb parts, e.g.
     * "R20~B3".
     */
    private final static String VERSIONCOL_DELIM = "~";

    private String name;
    private String id; // VC1.00.01
    /**
     * setValue and setColor ignore any column not already a key here, so cells must be seeded by
     * setColumns before results can be stored.
     */
    private Hashtable<Column, Object> values = new Hashtable<Column, Object>(); // Column = value (String or Version)
    private Hashtable<Column, Color> colours = new Hashtable<Column, Color>(); // Column = Color
    private ObjectNode parent;
    /**
     * Null until setChildren is called; methods that walk children guard with isLeaf first.
     */
    private ObjectNode [] nodeChildren;
    private boolean enabled = true;
    private DeviceToContact deviceInfo = null;
    /**
     * When this type reports isAlwaysEmpty, isLeaf returns false whatever the child array holds.
     */
    private SiteStructureType siteStructureType = SiteStructureType.GSERIES;
    
    /** Constructs a root node */
    public ObjectNode(String name, String id) {
        this.name = name;
        this.id = id;
    }

    /** Constructs an (end) node */
    public ObjectNode(ObjectNode parent, String name, String id) {
        this(name, id);
        this.parent = parent;
    }

    /** Constructs an (end) node with the given site structure type */
    public ObjectNode(ObjectNode parent, String name, String id, SiteStructureType siteStructureType) {
        this(parent, name, id);
        this.siteStructureType = siteStructureType;
    }
    
    /** Constructs root node from corresponding deviceInfo*/
    public ObjectNode(DeviceToContact deviceInfo) {
    	// name stays null, so toString shows only the id. The id is the third dot-separated token
    	// of retrieveID, e.g. "a.b.c.d" gives "c"; with fewer than three tokens the id stays null.
    	this.deviceInfo = deviceInfo;
    	
    	//this is just to fake up the ID and stuff for the rootdevice
    	name = null;
    	StringTokenizer st = new StringTokenizer(deviceInfo.retrieveID(), ".");
    	if (st.hasMoreTokens())
    		st.nextToken(); //skip first token
    	if (st.hasMoreTokens())
    		st.nextToken(); //skip second token
    	if (st.hasMoreTokens())
    		id = st.nextToken();
    }

    /** Constructs an (end) node with corresponding deviceInfo*/
    public ObjectNode(ObjectNode parent, DeviceToContact deviceInfo) {
    	this(deviceInfo);
    	this.parent = parent; 	
    }

    // Show all columns, and make all rows pending
    public void setColumns(List<Column> columns) {
    	for(Column column : columns){
    		// Each listed column starts as the pending text in the default colour.
    		values.put(column, CommunicationStatus.PENDING.getStatus());
    		colours.put(column, DEFAULT_COLOR);
    	}
        // The device check cell reads "Pending...: <ip>" when device info exists. These fixed
        // columns are seeded even when absent from the list, so setValue will accept them
        // afterwards.
        String temp = CommunicationStatus.PENDING.getStatus();
        if(deviceInfo != null){
        	temp += ": " + deviceInfo.retrieveIP();
        }
        values.put(Column.VALIDATION_DEVICE_CHECK, temp);
        values.put(Column.VALIDATION_TRANSFER_MODE, CommunicationStatus.PENDING.getStatus());
        // Site-controller-type leaves get a two-part pending Version, and other nodes get a
        // one-part one. The same Version object goes into all three version columns.
        if ((this.isLeaf()) && (isSCDevice(this.getdeviceType()))) {
            this.putVersionToValues(new Version(CommunicationStatus.PENDING.getStatus(), CommunicationStatus.PENDING.getStatus()));
        } else {
            this.putVersionToValues(new Version(CommunicationStatus.PENDING.getStatus()));
        }
    }

    private void putVersionToValues(Version version) {
        values.put(Column.VALIDATION_RUNNING_VERSION, version);
        values.put(Column.VALIDATION_BANK1_VERSION, version);
        values.put(Column.VALIDATION_BANK2_VERSION, version);
    }

    private boolean isSCDevice(DeviceTypeConstantInformation idType) {
        return (idType == DeviceTypeConstantInformation.SITECONTROLLER) ||
                (idType == DeviceTypeConstantInformation.ISC) ||
                (idType == DeviceTypeConstantInformation.HPDSC);
    }

    // Show all columns, and make all rows pending
    void setAllColumns(List<Column> columns) {
    	this.setColumns(columns);
        if (!isLeaf())
            for (ObjectNode nc : nodeChildren)
                nc.setAllColumns(columns);
    }

    public void setValue(String key, Object value) {
    	Optional<Column> col = Column.getColumnByName(key);
    	col.ifPresent(column -> this.setValue(column, value));
    }

    public void setValue(Column column, Object value) {
    	// Writes to unseeded columns are dropped without error.
    	if (!values.containsKey(column)) return;
    	
    	if (column.equals(Column.VALIDATION_RUNNING_VERSION) || column.equals(Column.VALIDATION_BANK1_VERSION) || column.equals(Column.VALIDATION_BANK2_VERSION)) {
            Version version = null;
            if (value instanceof String) {
                String release = null;
                String cpb = null;
                // A String is split on "~": "R20~B3" gives release "R20" and cpb "B3". A string
                // with no "~" leaves cpb null.
                StringTokenizer st = new StringTokenizer(value.toString(), VERSIONCOL_DELIM);
                if (st.hasMoreElements())
                    release = st.nextToken();
                if (st.hasMoreElements())
                    cpb = st.nextToken();
                version = new Version(release, cpb);
            } else
                version = (Version) value;
            // Removing first and re-adding only a non-null Version means a null value clears the
            // cell, and getValue then returns null for it.
            values.remove(column);
            if (version != null) {
                values.put(column, version);
            }
        } else {
            values.put(column, value);
        }
    }

    public Object getValue(String key) {
    	Optional<Column> col = Column.getColumnByName(key);
    	return col.map(this::getValue).orElse(null);
    }
    
    public Object getValue(Column column) {
        // While disabled, stored cells are hidden. Version columns still receive a Version,
        // holding the disabled text, so callers that expect a Version keep getting one.
        if (!enabled) {
        	if (column.equals(Column.VALIDATION_RUNNING_VERSION) || column.equals(Column.VALIDATION_BANK1_VERSION) || column.equals(Column.VALIDATION_BANK2_VERSION))
                return new Version(CommunicationStatus.DISABLED.getStatus());
            return CommunicationStatus.DISABLED.getStatus();
        }
        if (values.containsKey(column))
            return values.get(column);
        return null;
    }

    /**
     * Sets the colour for the given column
     *
     * @param column
     * @param color
     */
    public void setColor(Column column, Color color) {
        // Colours are only accepted for columns that already hold a value.
        if (values.containsKey(column)) {
            colours.put(column, color);
        }
    }

    Color getColor(String key) {
    	Optional<Column> col = Column.getColumnByName(key);

        // Disabled overrides the colour even when the key names no column.
        if (!enabled) // global
            return CommunicationStatus.DISABLED.getTextColor();

        if ((col.isPresent()) && (colours.containsKey(col.get())))
            return colours.get(col.get());
        return null;
    }

    public String getId() {
        return id;
    }

    /**
     * @return boolean whether to label node as proxy or not
     */
    public boolean isProxy() {
    	if (deviceInfo != null){
    		return deviceInfo.retrieveIsProxy();    		
    	}
    	return false; //either sitetree or children node ~ not HC
    }

    /**
     * @return boolean whether to label node as control channel or not
     */
    private boolean isCtrlChnl() {
    	if (deviceInfo != null){
    		return deviceInfo.retrieveIsControlCh();    		
    	}
    	return false; //either sitetree or children node ~ not cc
    }

    // Top level devices have their name omitted (= null)
    public String toString() {
        // With id "VC1", control channel and proxy both set, and name "X", the result is "VC1 (cc)
        // (hc) - X".
        String str = this.id;
        if (isCtrlChnl())
            str += " " + CTRLCHNL_STR;
        if (isProxy())
            str += " " + PROXY_STR;
        if (name != null)
            str += " - " + this.name;
        return str;
    }

    public void setChildren(ObjectNode [] children) {
        this.nodeChildren = children;
    }

    /**
     * Add flag for whether this device is the proxy
     * @param proxy true if proxy, false otherwise
     */
	public void setProxy(boolean proxy) {
		if (deviceInfo != null)
			deviceInfo.storeIsProxy(proxy);
	}

	/**
	 * Add flag for whether this device is the control channel
	 * @param ctrlChnl true is control channel, false otherwise
	 */
	public void setCtrlChnl(boolean ctrlChnl) {
		if (deviceInfo != null)
			deviceInfo.storeIsControlCh(ctrlChnl);
	}

    /**
     * In order to be 100% complete, all columns must have been retrieved
     * Returns a value between 0 and 100
     */
    private int percentComplete() {
        int incompleteCounter = 0;
        // A leaf, or a node with an empty child array, scores the share of cells not starting with
        // the pending text, using integer division: 10 cells with 3 pending give 100*7/10 = 70. A
        // parent returns the integer average of its children's scores, e.g. 100 and 50 give 75.
        if (isLeaf() || (nodeChildren.length == 0)) {
            for (Enumeration e = values.elements(); e.hasMoreElements();) {
                if (e.nextElement().toString().startsWith(CommunicationStatus.PENDING.getStatus())) // e.g., Pending: 301
                    incompleteCounter++;
            }
            return 100 * (values.size() - incompleteCounter) / values.size();
        }

        // Average of all the children percentComplete
        for (ObjectNode nc: nodeChildren)
            incompleteCounter += nc.percentComplete();
        return incompleteCounter / nodeChildren.length;
    }

    private boolean isLoaded() {
        return percentComplete() == 100;
    }
    
    public boolean isEnabled() {
    	return enabled;
    }
    
    /**
     * Recurses, so the whole subtree takes the same flag.
     */
    public void setEnabled(boolean enabled) {
    	this.enabled = enabled;
    	if (!isLeaf()) {
    		for (ObjectNode node : nodeChildren) {
    			node.setEnabled(enabled);
    		}
    	}
    }
    
    void finishUpdating() {
        // Only touches this node's own cells when the subtree is below 100%. Leftover pending
        // cells become the fail text in the fail colour.
        if (!isLoaded()) {

            Enumeration e = values.keys();
            while (e.hasMoreElements()) {
            	Column col = (Column) e.nextElement();
                if (values.get(col).toString().startsWith(CommunicationStatus.PENDING.getStatus())) {
                	values.put(col, CommunicationStatus.FAIL.getStatus());
                	colours.put(col, CommunicationStatus.FAIL.getTextColor());
                }
            }

        }
        // Children are visited whether or not this node was already complete.
        if (!isLeaf()) {
            for (ObjectNode n : nodeChildren)
                n.finishUpdating();
        }
    }

    /**
     * Returns NO_DEVICE when no device info is attached, which isSCDevice and the renderer both
     * compare against.
     */
    public DeviceTypeConstantInformation getdeviceType(){
    	if(deviceInfo != null){
    		return deviceInfo.retrieveDeviceType().getDeviceTypeConstantInformation();
    	}
    	return DeviceTypeConstantInformation.NO_DEVICE;
    }

    /**
     * Wraps the raw int in a DeviceType; does nothing without device info.
     */
    public void setdeviceType(int type){
    	if(deviceInfo != null){
    		deviceInfo.storeDeviceType(new DeviceType(type));
    	}
    }

    public String getIPAddress() {
        if (deviceInfo != null)
        	return deviceInfo.retrieveIP();
		return null;
    }

    public void setIPAddress(String ipAddress) {
        if (deviceInfo != null)
            deviceInfo.storeIP(ipAddress);
    }
    
    @SuppressWarnings("unchecked")
    private String toLog() {
        StringBuilder sb = new StringBuilder(toString());
        sb.append(":");
        for (Enumeration e = values.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            String val = values.get(key).toString();
            sb.append("\t").append(key).append(": ").append(val);
        }
        sb.append("\n");
        if (!isLeaf()) {
            for (ObjectNode n : nodeChildren)
                sb.append(" + ").append(n.toLog());
        }
        return sb.toString();
    }
    
    /**
     * Pads the node label and each cell value to width, separated by tabs. Keys that do not
     * resolve to a seeded column are skipped. The indent doubles at each level: "  ", then "    ",
     * then "        ".
     */
    String toLog(String [] keys, String indent, int width) {
        StringBuilder sb = new StringBuilder(indent);
        sb.append(toString());
        while (sb.length() < width)
            sb.append(" ");

        for (String key : keys) {
            Optional<Column> col = Column.getColumnByName(key);
            if ((col.isPresent()) && (values.containsKey(col.get()))) {
                String val = values.get(col.get()).toString();
                while (val.length() < width)
                    val += " ";
                sb.append("\t").append(val);
            }
        }

        sb.append("\n");
        if (!isLeaf()) {
            for (ObjectNode n : nodeChildren)
                sb.append(n.toLog(keys, indent+indent, width));
        }
        return sb.toString();
    }

    boolean allValuesEqual(String value) {
        // An empty table counts as not equal. Otherwise every cell's toString must match exactly.
        if (values.isEmpty()) return false;
        for (Enumeration e = values.elements(); e.hasMoreElements();) {
              if (!e.nextElement().toString().equals(value))
                  return false;
        }
        return true;
    }
    
    @Override
    public Enumeration children() {
        // Builds a fresh Vector copy each call; a leaf yields an empty enumeration rather than
        // null.
        Vector<Object> childVector = new Vector<Object>();
        if(isLeaf()) {           
        	return childVector.elements();
        }
       
        childVector.addAll(Arrays.asList(nodeChildren));      
    	return childVector.elements(); 
    }

    @Override
    public boolean getAllowsChildren() {
        return true;
    }

    @Override
    public TreeNode getChildAt(int i) {
    	if(isLeaf()) {
    		return null;
    	}    	
    	// An out-of-range index returns null instead of throwing.
    	return ((i >= 0) && (i < nodeChildren.length)) ? nodeChildren[i] : null;        
    }
    
    /**
     * Out-of-range indexes and leaves are ignored silently.
     */
    void setChildAt(int i, ObjectNode node) {
        if (!isLeaf() && (i >= 0) && (i < nodeChildren.length))
            nodeChildren[i] = node;
    }

    /**
     * Returns the first child with an equal id, or null.
     */
    TreeNode getChild(String id) {
        TreeNode tn = null;
        for (ObjectNode node : nodeChildren) {
            if (node.getId().equals(id)) {
                tn = node;
                break;
            }
        }
        return tn;
    }

    @Override
    public int getChildCount() {
        int value = 0;
        if(!isLeaf()){
            value = nodeChildren.length;
        }       
        return value;
    }

    @Override
    public int getIndex(TreeNode treeNode) {
        int index = -1;
        if (!isLeaf()) {
            for (int i = 0; i < nodeChildren.length; i++) {
                // Matches by identity, not equals, so only the very same node object is found.
                if (nodeChildren[i] == treeNode) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public TreeNode getParent() {
        return parent;
    }

    @Override
    public boolean isLeaf() {
    	if (siteStructureType.isAlwaysEmpty()) {
    		return false;
    	} else {
    		return nodeChildren == null || nodeChildren.length == 0;
    	}
    }
    
    public Enumeration getColNames() {
        return values.keys();
    }

    /**
     * Keys may be Column values or column names. Missing or null cells yield "Bad Value", so the
     * result has one entry per key, in key order.
     */
    public Enumeration getValues(Enumeration keys) {
        Vector<String> rows = new Vector<String>();
        String val;
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object obj = (key instanceof Column) ? values.get(key) : Column.getColumnByName(String.valueOf(key)).map(values::get).orElse(null);
            if ((val = (obj == null) ? null : obj.toString()) != null)
            	rows.add(val);
            else
            	rows.add("Bad Value");
        }
        return rows.elements();
    }

    public boolean isCriticalVlanSplit() {
        // A disabled node returns "---" here, so it never reports a split. A cell holding a
        // Version would fail the String cast.
        String status = (String) this.getValue(Column.VALIDATION_VLAN_CHECK);
        return ((status != null) && (status.startsWith(CommunicationStatus.CRITICAL.getStatus())));
    }

    public boolean isVlanSplit() {
        String status = (String) this.getValue(Column.VALIDATION_VLAN_CHECK);
        return ((status != null) && (status.startsWith(CommunicationStatus.WARNING.getStatus())));
    }
    
    public SiteStructureType getSiteStructureType() {
    	return siteStructureType;
    }
    
    /**
     * Returns the internal array itself, so changes made by the caller alter this node's children.
     */
    public ObjectNode[] getChildren() {
		return nodeChildren;
	}
}
