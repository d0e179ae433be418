/*
 * Serializable tag with its text and a usage number. The number is stored as given, and nothing
 * here increments it.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

public class Tag implements Serializable
{
    public String text = "";
    /**
     * Public and settable to any int, including negatives; only callers give it meaning.
     */
    public int used = 0;

    public Tag()
    {
    }

    public Tag(String text, int used)
    {
        this.text = text;
        this.used = used;
    }

    public String getText() {
        return text;
    }

    public int getUsed()
    {
        return used;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUsed(int used)
    {
        this.used = used;
    }
}
