package swdl.SWRepository;

import java.util.Enumeration;
import java.util.Vector;

import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.ApplParams;
import swdl.Util.OIDStorage;
import swdl.Util.SWDLLog;

/**
 * This is an internal class to group physical components into a logical SWComponent.  Objects of this
 * class are referenced by an instance of an SWComponent. This class is a "friend" of SWComponent and
 * is therefore allowed to manipulate SWComponent behavior.<p>
 *
 */
class SWComponentGroup
{
    /**
     * This value is the OID of a group whose components have no usable version table OID.
     * matches(null) is true only for such a group.
     */
    public static final String INVALID_GROUP = "Invalid Oid";

    public static final String INVALID_VERSION = "Invalid Version";

    private Vector<SWComponent> _swcomponents = new Vector<SWComponent>();

    private String _oid;

    private static boolean _debugOn = ApplParams.instance().checkDebugFlag(
            1024);

    private String _errorString = null;

    // Separator appended after the errors of each component
    private static final String _errStrCompSep = "   ----------------------------------------------------------";

    private boolean _isAstro = false;

    private boolean _isDimetra = false;

    // Protect constructor
    protected SWComponentGroup()
    {
    }

    // Package only
    public SWComponentGroup(SWComponent swcomponent)
    {
        if(_debugOn)
        {
            SWDLLog.log(" SWComponentGroup - Constructor, OID:"
                    + swcomponent.getNmaVerTableOID());
        }

        // A component with a real OID that is neither Astro nor Dimetra fails this check and is
        // not added. The group is then left empty and marked INVALID_GROUP. Astro wins when a
        // component reports both.
        if(isValidOid(swcomponent))
        {
            // first physical component :
            addElement(swcomponent);

            // Remember the system type of the group
            if(swcomponent.isAstro())
            {
                _isAstro = true;
            }
            else
            {
                if(swcomponent.isDimetra())
                {
                    _isDimetra = true;
                }
            }
        }
    }

    /**
     * Returns the list of SWComponents in this group, validated at
     * parse level 3.
     * 
     * @return  Vector<SWComponent>
     */
    // Package only
    public Vector<SWComponent> getSWComponents()
    {
        return getSWComponents(3);
    }

    public Vector<SWComponent> getSWComponents(int level)
    {
        SWComponent sw;
        // Errors are cleared on each call, so getErrorMessage reflects only the latest validation.
        // Components that fail validation stay in the returned vector, which is the group's own
        // list.
        clearErrorMessage();

        // Parse the each phys comp and set the error string
        // if there are any parse errors or missing fields.
        Enumeration eEnum = _swcomponents.elements();
        while(eEnum.hasMoreElements())
        {
            sw = (SWComponent) eEnum.nextElement();
            try
            {
                sw.validate(level);
                String strError = sw.getParserError();
                if(strError != null)
                {
                    setErrorMessage(strError);
                    setErrorMessage(_errStrCompSep);
                }
            }
            catch(Exception e)
            {
                setErrorMessage(e.getMessage());
                setErrorMessage(_errStrCompSep);
            }
        }

        return _swcomponents;
    }

    /**
     * Add the string to the running error message. Run a check that the same
     * message is not repeated.
     */
    private void setErrorMessage(String error)
    {
        if(error == null)
        {
            return;
        }

        // Every message is stored with a trailing newline. A message is
        // dropped if its text already occurs anywhere in the error string. The separator is always
        // appended.
        if(_errorString == null)
        {
            _errorString = error + "\n";
        }
        // Check that no duplicates exist:
        else
        {
            if(error.equals(_errStrCompSep) || !_errorString.contains(error))
            {
                _errorString = _errorString.concat(error + "\n");
            }
        }
    }

    public boolean matches(String oid)
    {
        // Handles case where oid is null and matches to a comp with no Oid.
        if(oid == null)
        {
            return _oid.equals(INVALID_GROUP);
        }

        // Perhaps these oid's represent a device type
        DeviceType dTypeThis;
        DeviceType dTypeArg;

        // Two OIDs of the same device type match even when the strings differ, unless either is
        // NO_DEVICE. Otherwise OIDStorage.compareOIDs decides.
        dTypeArg = DeviceType.getInstanceByOid(oid);
        dTypeThis = DeviceType.getInstanceByOid(_oid);

        // are we both of the same device type
        // do not allow no device to match
        if(!(dTypeThis.isDeviceOfGivenType(DeviceTypeConstantInformation.NO_DEVICE))
                && !(dTypeArg.isDeviceOfGivenType(DeviceTypeConstantInformation.NO_DEVICE)))
        {
            if(dTypeThis.equals(dTypeArg))
                return true;
        }

        return OIDStorage.compareOIDs(_oid, oid);
    }

    public int compareTo(String oid)
    {
        // This is plain lexicographic order of the raw OID strings.
        return _oid.compareTo(oid);
    }

    public String getNmaVerTableOID()
    {
        return _oid;
    }

    /**
     * No OID check happens here. Only the first component, added from the constructor, passes
     * through isValidOid.
     */
    public void addElement(SWComponent comp)
    {
        // Find the location to insert this element since we are storing a list
        // sorted by descending component name.
        String version = comp.getNmaVerComponentName();

        if(_debugOn)
        {
            SWDLLog.log(comp.printFmt(
                    "SWComponentGroup.addElement() adding SWComponent :",
                    4096));
        }

        if(version == null) // Components without a version get INVALID_VERSION
        {
            version = INVALID_VERSION;
            comp.setNmaVersionString(INVALID_VERSION);
        }

        // The list stays sorted by descending component name. A new element goes before the first
        // smaller name, so it follows any equal names. Worked example: inserting B into [C, B, A]
        // gives [C, B, B(new), A].
        int i = 0;
        while(i < _swcomponents.size())
        {
            String s = (_swcomponents.elementAt(i)).getNmaVerComponentName();
            if(s == null)
            {
                s = INVALID_VERSION;
            }
            if(version.compareTo(s) > 0)
            {
                break;
            }
            i++;
        }

        if(_debugOn)
        {
            SWDLLog.log("SWComponentGroup.addElement() - inserting at position : "
                            + i);
        }

        _swcomponents.insertElementAt(comp, i);
    }

    /**
     * Get the complete error message recorded so far.
     */
    public String getErrorMessage()
    {
        return _errorString;
    }

    /**
     * Clear the error message.
     */
    public void clearErrorMessage()
    {
        _errorString = null;
    }

    private boolean isValidOid(SWComponent comp)
    {
        // A component without a version table Oid goes into the
        // INVALID_GROUP group. Only Astro and Dimetra components are
        // grouped by their version table Oid.
        String oid = comp.getNmaVerTableOID();

        if(oid == null)
        {
            // The INVALID_GROUP marker is written back, so the component's OID no longer reads as
            // null.
            _oid = INVALID_GROUP;
            comp.setNmaVerTableOID(_oid);
            return true;
        }
        else if(oid.equals(INVALID_GROUP))
        {
            _oid = oid;
            return true;
        }

        // At this point, we have a valid version table oid.
        if(comp.isAstro() || comp.isDimetra())
        {
            _oid = oid;
            return true;
        }

        // Neither Astro nor Dimetra: not grouped by the version table Oid.
        _oid = INVALID_GROUP;
        return false;
    }

    public boolean isAstro()
    {
        return _isAstro;
    }

    public boolean isDimetra()
    {
        return _isDimetra;
    }
}
