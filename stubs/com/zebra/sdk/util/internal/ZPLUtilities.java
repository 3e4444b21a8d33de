// Stand-in for the printer SDK's ZPL helpers: the internal command prefixes.
package com.zebra.sdk.util.internal;

/**
 * Text the program itself builds may mark its ZPL commands with internal prefix characters in
 * place of "^" and "~", so a caret or tilde inside user data is never taken for the start of a
 * command that the program wrote. The printer reads each internal prefix as the one it replaces.
 */
public class ZPLUtilities {

    public static final String ZPL_INTERNAL_FORMAT_PREFIX = "\u001E";

    public static final String ZPL_INTERNAL_COMMAND_PREFIX = "\u001F";

    private ZPLUtilities() {
    }

    /**
     * s with each format prefix "^" replaced by the internal format prefix.
     */
    public static String decorateWithFormatPrefix(String s) {
        return s.replace("^", ZPL_INTERNAL_FORMAT_PREFIX);
    }

    /**
     * s with each command prefix replaced by its internal one: "^" by the format prefix and "~" by
     * the control prefix.
     */
    public static String decorateWithCommandPrefix(String s) {
        return decorateWithFormatPrefix(s).replace("~", ZPL_INTERNAL_COMMAND_PREFIX);
    }
}
