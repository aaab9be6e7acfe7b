package swdl.Util;

/**
 * Ends the application with an exit status (see SwdlConstants for the codes).
 */
public interface ExitManager
{
    void exit(int status);
}
