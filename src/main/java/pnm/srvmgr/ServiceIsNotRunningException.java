package pnm.srvmgr;

/**
 * The transfer service asked for is not running.
 */
public class ServiceIsNotRunningException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ServiceIsNotRunningException()
    {
        super("The transfer service is not running");
    }
}
