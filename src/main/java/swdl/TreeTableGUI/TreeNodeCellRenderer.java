/*
 * Draws tree-table labels with an icon chosen by device type. The constructor loads one PNG per
 * entry of the pair table into a map keyed by image name. getTreeCellRendererComponent looks up
 * the node's device type in the same table, or uses the "disabled" icon and grey text for disabled
 * nodes. Images that fail to load are left out of the map, so those rows keep the default icon
 * from the superclass.
 */
package swdl.TreeTableGUI;

import java.awt.Component;
import java.awt.MediaTracker;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import swdl.SystemComponents.device.DeviceTypeConstantInformation;

/**
 * Implementation for the rendering of the icons of the tree table
 */
class TreeNodeCellRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Holds only icons whose load completed; a failed image has no key.
	 */
	private Hashtable<String,ImageIcon> iconHashtable = new Hashtable<String,ImageIcon>();
    /**
     * Order matters because lookup takes the first matching type. ISC and HOMER_ASR_DSC share the
     * PSC image, which is loaded twice under one key.
     */
    private Pair[] pairs = {
            new Pair("disabled", null),
            new Pair("PSC", DeviceTypeConstantInformation.ISC),
            new Pair("ISR", DeviceTypeConstantInformation.ISR),
            new Pair("SSC", DeviceTypeConstantInformation.SITECONTROLLER),
            new Pair("CM", DeviceTypeConstantInformation.COMPARATOR),
            new Pair("LSS", DeviceTypeConstantInformation.LSS),
            new Pair("HPDSC", DeviceTypeConstantInformation.HPDSC),
            new Pair("HPDBR", DeviceTypeConstantInformation.HPDBR),
            new Pair("RDM", DeviceTypeConstantInformation.RDM),
            new Pair("PSC", DeviceTypeConstantInformation.HOMER_ASR_DSC)
    };

    TreeNodeCellRenderer() {
    	ImageIcon ic;
    	
    	for (Pair p : pairs) {
    		String fPath =  "images/" + p.getImageName() + ".png";
    		// Resolved relative to the VersionItem class on the classpath; when absent, the same
    		// path is tried as a plain file path.
    		URL url = VersionItem.class.getResource(fPath);	
    		if (url == null)
    			ic = new ImageIcon(fPath);
    		else
    			ic = new ImageIcon(url);
    		
    		if (ic.getImageLoadStatus() == MediaTracker.COMPLETE) {
    			ic.setDescription(p.getImageName());
    			iconHashtable.put(p.getImageName(), ic);
    		}
    	}
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean selected, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
        // The superclass sets the text, default colours and icon first; the code below only
        // overrides the foreground and icon.
        super.getTreeCellRendererComponent(tree, value,
                selected, expanded, leaf, row, hasFocus);

        ImageIcon ic = null;
        boolean found = false;
        ObjectNode node = null;

        if (value == null) return this;
        if (value instanceof ObjectNode)
            node = (ObjectNode) value; // TreeTable
        
        if ((node != null) && (!node.isEnabled())) {
            this.setForeground(CommunicationStatus.DISABLED.getTextColor());
            ic = iconHashtable.get("disabled");
            found = true;
		} else if ((node != null) && (pairs != null)) {
			// Device types are compared by identity, and the first pair that matches supplies the
			// image name.
			for (Pair p : pairs ) {
				if (node.getdeviceType() == p.getDeviceType()) {
					ic = iconHashtable.get(p.getImageName());
					found = true;
					break;
				}
			}
		}

		// If the matching image failed to load, ic is null and the superclass icon stays.
		if (ic != null && found)
			this.setIcon(ic);

        return this;
    }
    
    class Pair {
       	private String imageName;
       	private DeviceTypeConstantInformation deviceType;
    	
    	Pair(String imageName, DeviceTypeConstantInformation deviceType) {
    		this.imageName = imageName;
    		this.deviceType = deviceType;
    		
    		// Null inputs are replaced, so neither getter returns null; a null type becomes
    		// NO_DEVICE.
    		if (this.imageName == null)
    			this.imageName = "!@#$%";
    		if (this.deviceType == null)
    			this.deviceType = DeviceTypeConstantInformation.NO_DEVICE;
    	}	
    	
    	public String getImageName() {
    		return imageName;
    	}
    	
    	public DeviceTypeConstantInformation getDeviceType() {
    		return deviceType;
    	}
    }
}
