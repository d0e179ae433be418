/*
 * Single-method callback through which an MSException is reported to the caller.
 */
package com.zensadex.beaconstac.interfaces;

import com.zensadex.beaconstac.core.MSException;

public interface ErrorCallback {

    void onError(MSException e);
}
