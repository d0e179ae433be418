/*
 * Exposes the four menu resource ids from this module's R class as public int constants.
 */
package com.renrirel.knownuggetssdk;

public final class MenuRes {
    public static final int menu_chat = R.menu.menu_chat;
    public static final int menu_form = R.menu.menu_form;
    public static final int menu_leave_request = R.menu.menu_leave_request;
    public static final int menu_pdf = R.menu.menu_pdf;
}
