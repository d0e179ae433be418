/*
 * Serializable description of a rating scale: a minimum and maximum integer, each with a label.
 * The values are stored exactly as given, with nothing checking that the minimum is below the
 * maximum.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

public class Rating implements Serializable {

    /**
     * Both bounds default to 0 when the no-argument constructor is used, and they are
     * package-private, so same-package code can change them without the setters.
     */
    int maxRating;
    int minRating;
    String labelMaxRating="";
    String labelMinRating="";


    public Rating() {
    }

    /**
     * The parameter order is min, max, min label, max label, which differs from the field
     * declaration order above. Swapping arguments at a call site would compile and silently store
     * reversed values.
     */
    public Rating(int minRating, int maxRating, String labelMinRating, String labelMaxRating) {
        this.minRating = minRating;
        this.maxRating = maxRating;
        this.labelMinRating=labelMinRating;
        this.labelMaxRating=labelMaxRating;
    }

    public String getLabelMaxRating() {
        return labelMaxRating;
    }

    public String getLabelMinRating() {
        return labelMinRating;
    }

    public int getMaxRating() {
        return maxRating;
    }

    public int getMinRating() {
        return minRating;
    }

    public void setLabelMaxRating(String labelMaxRating) {
        this.labelMaxRating = labelMaxRating;
    }

    public void setLabelMinRating(String labelMinRating) {
        this.labelMinRating = labelMinRating;
    }

    public void setMaxRating(int maxRating) {
        this.maxRating = maxRating;
    }

    public void setMinRating(int minRating) {
        this.minRating = minRating;
    }
}
