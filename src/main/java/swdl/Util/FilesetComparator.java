/*
 * Compares two version strings by splitting each into alternating runs of digits and non-digits
 * and comparing the runs pair by pair, where the first pair that differs decides the result.
 * runEnd finds where a run ends, and stripZeros lets digit runs compare by value without parsing,
 * so a run of any length cannot overflow.
 */
package swdl.Util;

import java.util.Comparator;

/**
 * Orders fileset versions and labels, ascending. Runs of digits compare by their value and the
 * other parts by text, case ignored, so "R9.1" comes before "R10.1". Null comes first.
 */
public class FilesetComparator implements Comparator<String>
{
    @Override
    public int compare(String a, String b)
    {
        if (a == null || b == null)
            return (a == null) ? ((b == null) ? 0 : -1) : 1;
        int i = 0, j = 0;
        while (i < a.length() && j < b.length())
        {
            boolean digitA = Character.isDigit(a.charAt(i));
            boolean digitB = Character.isDigit(b.charAt(j));
            int endA = runEnd(a, i, digitA);
            int endB = runEnd(b, j, digitB);
            String runA = a.substring(i, endA);
            String runB = b.substring(j, endB);
            int result;
            if (digitA && digitB)
            {
                String na = stripZeros(runA);
                String nb = stripZeros(runB);
                // A longer stripped run is the bigger number, and runs of equal length compare
                // digit by digit; for example "9" against "10" gives -1 by length, and "007"
                // equals "7".
                result = (na.length() != nb.length()) ? Integer.compare(na.length(), nb.length()) : na.compareTo(nb);
            }
            else
            {
                // A digit run compared with a letter run also takes this branch, so their order
                // follows character codes.
                result = runA.compareToIgnoreCase(runB);
            }
            if (result != 0)
                return result;
            i = endA;
            j = endB;
        }
        // When every compared run matched, the string with characters left over sorts after the
        // other, so "R10" comes before "R10a".
        return Integer.compare(a.length() - i, b.length() - j);
    }

    private static int runEnd(String s, int start, boolean digits)
    {
        int end = start;
        while (end < s.length() && Character.isDigit(s.charAt(end)) == digits)
            end++;
        return end;
    }

    private static String stripZeros(String digits)
    {
        int k = 0;
        // The loop stops before the last digit, so an all-zero run such as "000" keeps "0" and
        // never becomes empty.
        while (k < digits.length() - 1 && digits.charAt(k) == '0')
            k++;
        return digits.substring(k);
    }
}
