/*
 * Stand-in for an outside library's Java version check (not served by any registry).
 * Compares two Java version strings numerically, part by part: "1.8.0_162", "11.0.2", "17.0.15".
 */
package com.motorolasolutions.css.verifier;

import java.util.ArrayList;
import java.util.List;

public class JavaVersionVerifier
{
    /**
     * True when current is the same as or newer than minimum. A version that can't be read is not allowed.
     */
    public static Boolean isJavaVersionAllowed(String minimum, String current)
    {
        if (minimum == null || current == null)
        {
            return false;
        }
        List<Integer> min = parts(minimum);
        List<Integer> cur = parts(current);
        if (cur.isEmpty())
        {
            return false;
        }
        for (int i = 0; i < Math.max(min.size(), cur.size()); i++)
        {
            int a = i < cur.size() ? cur.get(i) : 0;
            int b = i < min.size() ? min.get(i) : 0;
            if (a != b)
            {
                return a > b;
            }
        }
        return true;
    }

    /** "1.8.0_162" -> [8, 0, 162]; "17.0.15" -> [17, 0, 15]; "21-ea" -> [21]. */
    private static List<Integer> parts(String version)
    {
        List<Integer> parts = new ArrayList<>();
        for (String part : version.split("[._+-]"))
        {
            if (!part.matches("\\d+"))
            {
                break;
            }
            parts.add(Integer.parseInt(part));
        }
        if (parts.size() > 1 && parts.get(0) == 1)
        {
            parts.remove(0);
        }
        return parts;
    }
}
