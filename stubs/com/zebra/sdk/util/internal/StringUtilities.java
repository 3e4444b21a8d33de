// Stand-in for the printer SDK's string helpers.
package com.zebra.sdk.util.internal;

public class StringUtilities {

    private StringUtilities() {
    }

    /**
     * The smallest index at or after fromIndex where any of candidates starts in s, or -1.
     */
    public static int indexOf(String s, String[] candidates, int fromIndex) {
        int found = -1;
        for (String candidate : candidates) {
            int index = s.indexOf(candidate, fromIndex);
            if (index != -1 && (found == -1 || index < found)) {
                found = index;
            }
        }
        return found;
    }
}
