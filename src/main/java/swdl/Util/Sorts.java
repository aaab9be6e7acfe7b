package swdl.Util;

import swdl.SystemComponents.Channel;
import swdl.SystemComponents.Device;

/**
 * Stable merge sort of the devices of a LAN and the channels of a site. Devices are ordered by
 * device id, ascending; channels by channel id, descending (the order the install state machine
 * expects); other objects by their natural order.
 */
public final class Sorts
{
    private Sorts()
    {
    }

    /**
     * Sorts the array in place. Equal elements keep their order.
     */
    public static void mergeSort(Object[] items)
    {
        if (items == null || items.length < 2)
            return;
        Object[] work = new Object[items.length];
        sort(items, work, 0, items.length);
    }

    private static void sort(Object[] a, Object[] work, int from, int to)
    {
        if (to - from < 2)
            return;
        int mid = (from + to) >>> 1;
        sort(a, work, from, mid);
        sort(a, work, mid, to);
        int i = from, j = mid, k = from;
        while (i < mid && j < to)
            work[k++] = (compare(a[j], a[i]) < 0) ? a[j++] : a[i++];
        while (i < mid)
            work[k++] = a[i++];
        while (j < to)
            work[k++] = a[j++];
        System.arraycopy(work, from, a, from, to - from);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compare(Object x, Object y)
    {
        if (x instanceof Device && y instanceof Device)
            return Integer.compare(((Device) x).getDevId(), ((Device) y).getDevId());
        if (x instanceof Channel && y instanceof Channel)
            return Integer.compare(((Channel) y).getChannelId(), ((Channel) x).getChannelId());
        return ((Comparable) x).compareTo(y);
    }
}
