package swdl.SiteStateMgr;

import java.util.HashMap;
import java.util.Map;

import swdl.Util.SwdlLogger;

/**
 * Hands out one SiteStateMgr per operation id. A manager is made on the first request for its
 * id, so the MultisiteAdapter of that id must exist by then. A new operation id (every Start and
 * every disconnect) gets a new manager.
 */
public final class SiteStateMgrFactory {

    private static final String FILE = "SiteStateMgrFactory";

    private static final Map<Integer, SiteStateMgr> siteStateMgrs = new HashMap<Integer, SiteStateMgr>();

    private SiteStateMgrFactory() {
    }

    public static synchronized SiteStateMgr getSiteStateMgr(final int operationId) {
        SiteStateMgr siteStateMgr = siteStateMgrs.get(operationId);
        if (null == siteStateMgr) {
            siteStateMgr = new SiteStateMgr(operationId);
            siteStateMgrs.put(operationId, siteStateMgr);
            SwdlLogger.info(FILE, "created " + siteStateMgr);
        }
        return siteStateMgr;
    }
}
