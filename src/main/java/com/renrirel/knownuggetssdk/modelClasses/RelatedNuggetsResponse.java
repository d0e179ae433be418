/*
 * Plain container for a count together with lists of Nugget and User objects. It is filled through
 * its constructor, public fields or setters and read back unchanged.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.util.List;

/**
 * Used to hold the related nuggets
 */

public class RelatedNuggetsResponse
{
    /**
     * Stored as given and never derived from nuggets.size(), so it can differ from the number of
     * entries actually held.
     */
    public int count = 0;

    /**
     * Both lists are null after the no-argument constructor until a setter or the full constructor
     * supplies them.
     */
    public List<Nugget> nuggets;
    public List<User> authors;


    public RelatedNuggetsResponse()
    {

    }

    public RelatedNuggetsResponse(int count, List<Nugget> nuggets, List<User> authors)
    {
        this.count = count;
        this.nuggets = nuggets;
        this.authors = authors;
    }

    public List<User> getAuthors()
    {
        return authors;
    }

    public int getCount()
    {
        return count;
    }

    public List<Nugget> getNuggets()
    {
        return nuggets;
    }

    public void setAuthors(List<User> authors)
    {
        this.authors = authors;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public void setNuggets(List<Nugget> nuggets)
    {
        this.nuggets = nuggets;
    }
}
