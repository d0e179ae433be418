/*
 * Holds one comment setting per nugget, defaulting to allowed. Its equality and hash depend only
 * on that flag, which lets Nugget compare preferences by value.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

public class NuggetPreferences implements Serializable {

    /**
     * Defaults to true, so a nugget built with the no-argument constructor allows comments.
     */
    private boolean allowComments = true;

    public NuggetPreferences() {
    }

    public NuggetPreferences(boolean allowComments) {
        this.allowComments = allowComments;
    }

    public boolean isAllowComments() {
        return allowComments;
    }

    public void setAllowComments(boolean allowComments) {
        this.allowComments = allowComments;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || NuggetPreferences.class != o.getClass()) return false;

        NuggetPreferences that = (NuggetPreferences) o;

        return allowComments == that.allowComments;
    }

    @Override
    public int hashCode() {
        // Maps true to 1 and false to 0, matching the single field compared in equals.
        return (allowComments ? 1 : 0);
    }
}
