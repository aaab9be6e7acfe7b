package swdl.TreeTableGUI;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Summary of one column over the devices of a LAN: the values are added, then the LAN row's value
 * and its warnings (Integer codes, 8 = mismatch) are read. A null value means still pending.
 */
public interface ValidateRulesSummaryIF
{
    public void addValues(Vector p_values);

    public String calculatePrimeLanNodeValue();

    public String calculateLanNodeValue();

    public Enumeration getLanWarnings();

    public Enumeration getPrimeLanWarnings();
}
