/*
 * Exposes the resource id of the colorAccent theme attribute as a public constant.
 */
package com.zensadex.beaconstac;

/**
 * Attribute resource IDs.
 */

public final class AppResources {
    public static final int colorAccent = R.attr.colorAccent;
}
