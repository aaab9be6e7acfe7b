package swdl.TreeTableGUI;

import java.util.Enumeration;
import java.util.Vector;

import swdl.SiteStateDB.Device;
import swdl.SubsystemValidation.column.Column;
import swdl.Util.SwdlLogger;

/**
 * Version Summary is able to take a Vector and assess it's values to determine
 * it's lan node and prime lan node value and warnings associated.
 *
 */
public class VersionSummary implements ValidateRulesSummaryIF
{	
	public static final String FILE = "VersionSummary.java";
	
    /**
     * b_anyFail and int_numNotAvail accumulate over every addValues and refine call. No shown
     * method clears them.
     */
    protected boolean b_anyFail = false; // Mismatch?
    protected boolean b_pendingFlag = false;
    protected int int_numNotAvail = 0;
    protected int int_totalNumVales = 0;
        
    private static final String VERSION_NONE = "None";
    
    /**
     * Default Constructor 
     *
     */
    public VersionSummary()
    {
    }
    
    
    /**
     * Takes a vector and processes the values to assess it's lan node and prime lan node values. 
     * A mismatch is reported with warning event type:
     * - 8: Mismatch warning 		       
     *
	 * @param  p_values (<b>Vector</b>)
     */
    @Override
    public void addValues(Vector p_values)
    {
        Enumeration     e_elems;                    
        Vector          v_proxyVals = new Vector();
        Vector          v_nonProxyVals = new Vector();
        Version         version;
        
        
        //Set the total number of values we're expecting
        int_totalNumVales = p_values.size();
        
        //Parse the vector
        for (e_elems = p_values.elements(); e_elems.hasMoreElements();)
        {                                 
            // Never null: an unknown element type becomes a warning-status Version.
            version = convertToVersion(e_elems.nextElement());
            v_proxyVals.add(version.getProxy());
            //Add only available nonproxy strings
            try
            {
                // Elements without a non-proxy version are skipped, so this list can be shorter
                // than p_values.
                v_nonProxyVals.add(version.getNonProxy());
            }
            catch (Exception e){}
        }
        
        //Process each of the string values
        processStrings(v_proxyVals);
        // Only the proxy list counts towards the "Not Available" total.
        int int_prevNumNotAvail = int_numNotAvail;
        // Proxy and non-proxy strings are compared only within their own list. A proxy value
        // differing from a non-proxy value is not a mismatch.
        processStrings(v_nonProxyVals);
        int_numNotAvail = int_prevNumNotAvail;
    }

/**
 * Same as {@link #refineIncludingProxy(Vector, Vector, Column)} without a column.
 * 
 * @param  p_proxyDevices (<b>Vector</b>) contains VersionPack objects
 * @param  p_proxiedDevices (<b>Vector</b>) contains VersionPack objects
 */
    void refineIncludingProxy(Vector<?> p_proxyDevices, 
    							Vector<?> p_proxiedDevices) 
    {
    	// With a null column the ATAC exception never applies.
    	refineIncludingProxy(p_proxyDevices, p_proxiedDevices, null); 		
    }
    
    
    /**
     * This method will determine the fail state, comparing the first valid non proxy
     * version of the proxy devices with the first valid proxy version of the proxied devices.
     * A "None" bank 2 version of an ATAC9600 device is not treated as a mismatch.
     * 
     * @param  p_proxyDevices (<b>Vector</b>) contains VersionPack objects
     * @param  p_proxiedDevices (<b>Vector</b>) contains VersionPack objects
     * @param  p_column (<b>Column</b>) this could be null
     */
        void refineIncludingProxy(Vector<?> p_proxyDevices, 
                                    Vector<?> p_proxiedDevices, Column p_column) 
        {    
                String  proxiedStr      = null,  // Define vars to hold first device found
                        proxy_Str       = null;  //

                //Determine if the lan node is already at fail.
                if (! b_anyFail)
                {
                    // Get the first device found in each category to store string value
                    proxy_Str   = getFirstProxyDeviceVersion(p_proxyDevices);        
                    proxiedStr  = getFirstProxiedDeviceVersion(p_proxiedDevices);                
                
                    // Check if both versions are found and differ
    		    if (((proxy_Str != null) && (proxiedStr != null)) &&
                	        ! (proxiedStr.equals(proxy_Str)) &&
                	        ! isDeviceAtac(p_proxiedDevices.firstElement(), proxiedStr, p_column)) 
                    {
                		b_anyFail = true; // Mismatch event
                    }
                }
        }    

    /**
     * Checks whether the element is the version pack of an ATAC9600 device
     * with no bank 2 version.
     *
     * @param p_element (<b>Object</b>) the first proxied element
     * @param p_version (<b>String</b>) the proxied version string
     * @param p_column (<b>Column</b>) this could be null
     * @return (<b>boolean</b>)
     */
    private boolean isDeviceAtac(Object p_element, String p_version, Column p_column)
    {
        // All three must hold: "None" in any case, the bank 2 column, and a VersionPack. A null
        // version or column gives false.
        if (VERSION_NONE.equalsIgnoreCase(p_version)
                && Column.VALIDATION_BANK2_VERSION.equals(p_column)
                && p_element instanceof VersionPack)
        {
            Device device = ((VersionPack)p_element).getDevice();
            if (device != null
                    && device.getDeviceSysDescription() == Device.DeviceSysDescription.ATAC9600)
            {
                return true;
            }
        }
        return false;
    }

    /***
    * This method will take a vector of version packs and return the first
    * non proxy version string found that is valid.
    *
    * @param p_devices <p>This is a vector of version packs containing the version packs the validation summary
    * is working on.
    *
    * @return <p>A string representing the first found non proxy version of the provided version packs, or null.
    */
    private String getFirstProxyDeviceVersion(Vector<?> p_devices) {
        
        Version  version;
        // This is not reset per element. If getNonProxy throws, the earlier value stays, but that
        // value was already rejected, so it is rejected again.
        String   nonProxy       = null;

        for (Object packObj : p_devices)
    	{
            version = convertToVersion(packObj);

            //Get the NonProxy string
            try 
            {
                nonProxy = version.getNonProxy();
            }
            catch (Exception e)
            {
                // Logged once for each pack that has no non-proxy version.
                SwdlLogger.warn(FILE, "There is no nonProxy version string for one of the proxy devices");
            }

            if ((nonProxy           != null) && 
                // Next is not PRODAC not available
                !nonProxy.equals("Not Available") &&
                // Next is not PRODAC pending
                !nonProxy.equals(CommunicationStatus.PENDING.getStatus())             
                )
            {
    	        return nonProxy;
    	    }
        }
        
        return null;
    }
    
    /***
    * This method will take a vector of version packs and return the first
    * found proxied version string found that is valid.
    *
    * @param p_devices <p>This is a vector of version packs containing the version packs the validation summary
    * is working on.
    *
    * @return <p>A string representing the first found proxied version of the provided version packs, or null.
    */    
    private String getFirstProxiedDeviceVersion(Vector<?> p_devices) {
        
        Version  version;
        String   proxiedStr = null;
        
        for (Object packObj : p_devices)
        {
            
            version = convertToVersion(packObj);
            
            proxiedStr = version.getProxy();
            
            if ((proxiedStr != null) && 
                
                // Next is not PRODAC not available
                !proxiedStr.equals("Not Available") &&
                
                // Next is not PRODAC pending
                !proxiedStr.equals(CommunicationStatus.PENDING.getStatus())
            )
            {
                // Return the first device found that meets criteria
                return proxiedStr;
            }
        }
    	    
       return null;    	
    }    
    
    /**
    * Method to take an element containing VersionPack or Version values and return a Version.
    *
    * @param p_element (<b>Object</b>)
    * @return Version
    */
    private Version convertToVersion(Object p_element)
    {
                
        Version     version;
        
        //Get the object and convert it to a version for ease of use.
        if (p_element instanceof VersionPack)
        {
            p_element = ((VersionPack)p_element).getVersion();
        }

        if(! (p_element instanceof Version))
        {
            if (p_element instanceof String)
            {
                // A plain String, including one unwrapped from a VersionPack, is wrapped in a
                // Version.
                version = new Version((String)p_element);
            }
            else 
            {
                //Anything else is shown as a warning.
                version = new Version(
                	CommunicationStatus.WARNING.getStatus());
            }
        }
        else 
        {
            version = (Version)p_element;
        }
        
        
        return version;
    }
    
	/**
     * Returns if all values summarized responded with N/A
     *
     * @return (<b>boolean</b>)
     */
    private boolean areAllNotAvailable()
    {
        // For example, 3 values whose proxy strings are all "Not Available" and which have no
        // non-proxy version give 3 == 3.
        return int_numNotAvail == int_totalNumVales;
    }
    
    /**
     * Returns if Versions for any of the devices failed.
     *
     * @return (<b>boolean</b>)
     */
    private boolean getFailState()
    {
        return b_anyFail;
    }
    
    /**
     * Returns if the Summary information is pending.
     *
     * @return (<b>boolean</b>)
     */
    private boolean getPendingState()
    {
        return b_pendingFlag;
    }
        
    /**
     * Process the strings and determine if there is a mismatch. A mismatch is
     * two different values among those that are not unsupported, pending or "N/A".
     * "N/A" values are counted; if all values are "N/A" the lan node value will be "N/A".
     *
     * @param p_values (<b>Vector</b>)
     */
    private void processStrings(Vector p_values)
    {
        String          str_elem, 
                        str_prevElem = "";
        Enumeration     e_elems;
        
        //For each element in the strings
        for (e_elems = p_values.elements(); e_elems.hasMoreElements();)
        {
            //Get the value as a string
            str_elem = (String)e_elems.nextElement();
                        
            //See if it's unsupported
            if (str_elem.equals("Not supported"))
            {
                //Do nothing...., we want to ignore this string if it's
                //mixed in with real values.
            }
            //See if it's a pending
            else if (str_elem.equals(CommunicationStatus.PENDING.getStatus()))
            {
                // Pending is sticky and makes both summary values null.
                b_pendingFlag = true;
                //Do nothing....
            }
            else if (str_elem.equals("Not Available"))
            {
                //increment the counter.
                int_numNotAvail++;
            }
            // Check if this is the first time around
            else if (str_prevElem.equals(""))
            {
                //Set the current value as the previous variable
                str_prevElem = str_elem;
            }
            // One has already been set!  Is it the same as the current one?  
            // If not we have a mismatch!
            else
            {
                // Does the current item match the previous non-N/A one seen
                if (str_elem.equals(str_prevElem))
                {
                    // Do nothing, matches
                }
                else
                {
                    // Does not match, set warning!!!
                    b_anyFail = true;
                } 
            }
        }
    }
    


	/**
	* Returns Value for the prime lan node summary.
	*
	* @return (<b>String</b>)
	*/
	@Override
	public String calculatePrimeLanNodeValue()
    {
    	// Pending outranks a mismatch. For example, ["1.0", "1.1"] is a mismatch, but null is
    	// returned if any value was pending.
    	if (getPendingState())
    		return null;
    	else {
    		if (getFailState())
    			return (CommunicationStatus.WARNING.getStatus() + ": Mismatch");
    		else
    			return (CommunicationStatus.SUCCESS.getStatus());
    	}
    		
    		}
    
	/**
	 * Returns Value for the lan node summary.
	 *
	 * @return (<b>String</b>)
	 */
	@Override
	public String calculateLanNodeValue()
    {
        // All "Not Available" is checked before pending, so it wins even when pending was flagged.
        if (areAllNotAvailable())
            return "Not Available";
        else if (getPendingState())
        	return null;
        else
        {
	        if (getFailState())
	        	return (CommunicationStatus.WARNING.getStatus() + ": Mismatch");
	        else 
	        	return (CommunicationStatus.SUCCESS.getStatus());
        }
    }
    
    /**
     * Returns enumeration with the valid integers references to warning 
     * states of the lan node. 
     *
     * @return (<b>Enumeration</b>)
     */
    @Override
    public Enumeration getLanWarnings()
    {
        Vector v_events = new Vector();
        
        // The lan warning is held back while pending, unlike the prime lan warning below.
        if (getFailState() && !getPendingState())
        {
        	// 8: Mismatch warning
        	v_events.addElement(new Integer(8));
        }
        return v_events.elements();
    }
    
    /**
     * Returns enumeration with the valid integers references to warning 
     * states of the prime lan node. 
     *
     * @return (<b>Enumeration</b>)
     */
    @Override
    public Enumeration getPrimeLanWarnings()
    {
    	
    	Vector v_events = new Vector();
        
        if (getFailState())
        {
        	// 8: Mismatch warning
        	v_events.addElement(new Integer(8));
        }
        
        return v_events.elements();
    }

    
}
