/*
 * Holds five named int constants; two of them are set in the static block and so are not
 * compile-time constants.
 */
package com.solritra.nppmoneytransfer;

public final class MenuRes {
    public static final int menu_nppmt_report;
    public static final int menu_rt = 2131623941;
    public static final int menu_signout = 2131623942;
    public static final int npp_add_menu;
    public static final int ucrop_menu_activity = 2131623945;

    static {
        menu_nppmt_report = 2131623940;
        npp_add_menu = 2131623944;
    }
}
