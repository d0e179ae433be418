/*
 * Bundles a User author, a Nugget and a refreshedAt time in one holder that is filled through
 * setters. It is not Serializable.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class NuggetData {

    private User author;
    private Nugget nugget;
    /**
     * Defaults to 0 until setRefreshedAt is called.
     */
    private long refreshedAt = 0l;

    public NuggetData(){

    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public Nugget getNugget() {
        return nugget;
    }

    public void setNugget(Nugget nugget) {
        this.nugget = nugget;
    }

    public long getRefreshedAt() {
        return refreshedAt;
    }

    public void setRefreshedAt(long refreshedAt) {
        this.refreshedAt = refreshedAt;
    }
}
