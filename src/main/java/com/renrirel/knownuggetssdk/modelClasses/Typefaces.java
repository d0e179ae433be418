/*
 * Caches fonts loaded from resource ids so each id is loaded once. A lookup holds the cache lock
 * for its whole check, load and read, so concurrent callers for a missing id wait while one of
 * them loads it.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.renrirel.knownuggetssdk.utils.Logger;

import java.util.Hashtable;

public class Typefaces {
    public static final String TAG = Logger.truncateTag(Typefaces.class.getSimpleName());

    /**
     * Public and static, so any code can read or clear it directly. A Hashtable rejects null keys
     * and values.
     */
    public static final Hashtable<Integer, Typeface> cache = new Hashtable<Integer, Typeface>();

    /**
     * A failed load is logged and returns null without caching, so the next call for that id tries
     * again. A null id makes containsKey throw a NullPointerException outside the try, which
     * reaches the caller.
     */
    public static Typeface get(Context c, Integer id) {
        synchronized (cache) {
            if (!cache.containsKey(id)) {
                try {
                    // If this returns null, the put below throws a NullPointerException; the catch
                    // handles it and the method returns null.
                    Typeface t = ResourcesCompat.getFont(c, id);
                    cache.put(id, t);
                } catch (Exception e) {
                    Logger.logError(TAG, "Could not get typeface because " + e.getMessage());
                    return null;
                }
            }
            return cache.get(id);
        }
    }
}
