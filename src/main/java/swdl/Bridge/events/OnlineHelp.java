package swdl.Bridge.events;

import pnm.util.PnmEvent;

import swdl.Bridge.SwdlBridge;
import swdl.Gui.ShowHTMLBrowser;
import swdl.Util.SwdlLogger;

/**
 * An Online Help is opening event. This class notifies bridge of a Help event
 */

public class OnlineHelp extends PnmEvent
{
    private static final String FILE = "OnlineHelp";
    private final SwdlBridge swdlBridge;
    
    public OnlineHelp()
    {
        swdlBridge = SwdlBridge.instance();
    }
    
    /**
     * Constructs a Bridge object for this Controller.
     * 
     * @param eventName
     *            The Name of the Event that needs to be handled.
     * @param attributeValues
     *            The attributes of the event.
     * 
     */
    public OnlineHelp(String eventName, Object[] attributeValues)
    {
        super(eventName, attributeValues);
        swdlBridge = SwdlBridge.instance();
    }
    
    public void handleEvent()
    {
        SwdlLogger.info(FILE, "Opening up the help file");
        
        // This reduces to "a browser thread exists and is alive". Both branches start a fresh
        // browser and only the debug log differs, so every request opens a new window.
        if (swdlBridge.getShowHTMLBrowser()!= null
                && (swdlBridge.getShowHTMLBrowser() == null || swdlBridge.getShowHTMLBrowser().isAlive()))
        {
            SwdlLogger.debug(FILE,"Help file already opened, opening another window!");

            ShowHTMLBrowser showHTML = new ShowHTMLBrowser();
            // As a non-daemon thread, the help browser keeps the JVM running while it is active.
            showHTML.setDaemon(false); // always keep it in non-daemon mode
            showHTML.start(); // start it
            // Only the newest browser thread is kept. Earlier ones are no longer referenced by the
            // bridge.
            swdlBridge.setShowHTMLBrowser(showHTML);
            SwdlLogger.debug(FILE,"Help file is now open");
        } else {
            ShowHTMLBrowser showHTML = new ShowHTMLBrowser();
            showHTML.setDaemon(false); // always keep it in non-daemon mode
            showHTML.start(); // start it
            swdlBridge.setShowHTMLBrowser(showHTML);
            SwdlLogger.debug(FILE,"Help file is now open");
        }
    }
}
