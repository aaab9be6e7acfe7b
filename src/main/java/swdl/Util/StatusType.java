package swdl.Util;

/**
 * Mutable status of a transaction. Values used by the transactions: 0 not started, 1 success,
 * 2 failure, 4 may run again, 5 running. A new status is 0.
 */
public class StatusType
{
    private int value;

    public int getValue()
    {
        return value;
    }

    public void setValue(int value)
    {
        this.value = value;
    }
}
