/*
 * Completion callback: onSuccess carries no value, and onFailure carries an MSException.
 */
package com.zensadex.beaconstac.interfaces;

import com.zensadex.beaconstac.core.MSException;

public interface ResultCallback {

    void onSuccess();

    void onFailure(MSException e);
}
