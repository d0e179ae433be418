/*
 * Carries nuggets and users in two forms: lists of Nugget and User, and a single nugget with a
 * single user. The lists start empty and their getters return them live, while the single fields
 * start null. Nothing here links a list nugget to a list user, so any pairing is left to callers.
 */
package com.renrirel.knownuggetssdk.modelClasses.feed;

import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;

import java.util.ArrayList;
import java.util.List;

public class FeedWrapper {

    private List<Nugget> nuggets = new ArrayList<>();
    private List<User> users = new ArrayList<>();

    private Nugget nugget;
    private User user;

    public Nugget getNugget() {
        return nugget;
    }

    public List<Nugget> getNuggets() {
        return nuggets;
    }

    public User getUser() {
        return user;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setNugget(Nugget nugget) {
        this.nugget = nugget;
    }

    public void setNuggets(List<Nugget> nuggets) {
        this.nuggets = nuggets;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
