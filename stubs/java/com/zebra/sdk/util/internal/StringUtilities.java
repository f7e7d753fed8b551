// Stand-in for the Zebra SDK's StringUtilities: the app uses repeat() to pad a code with spaces.
package com.zebra.sdk.util.internal;

public class StringUtilities {

    /**
     * Returns s written count times one after the other; a count of zero or less gives "".
     */
    public static String repeat(String s, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(s);
        }
        return sb.toString();
    }
}
