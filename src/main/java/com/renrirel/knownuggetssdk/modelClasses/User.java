/*
 * Holds a user profile: names, avatar, contact and work details, an identifier, a creation time,
 * nearby data, app permissions, and the active, kiosk and selected flags. Identity rests on the
 * key alone. equals and hashCode use only key, and getUid returns the same value, so two records
 * with the same key match in sets and maps even when other fields differ. The name helpers build
 * display text from firstName and lastName, with optional capitalisation through the private
 * capitalize method.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * A user record read from users/<uid>; the key is the uid and is set by the reader.
 */
public class User implements Serializable {

    private String key;
    private String firstName;
    private String lastName;
    /**
     * Starts as an empty string rather than null, so getAvatar returns a non-null value until
     * setAvatar is given null.
     */
    private String avatar = "";
    private String originalAvatar;
    private String email;
    private String phone;
    private String department;
    private String designation;
    private String organization;
    private String identifier;
    private long createdAt;
    private NearBy nearBy;
    private AppAcl appAcl;
    private boolean isActive;
    private boolean isKiosk;
    /**
     * Plain state on the object with no part in equality, so two equal users can hold different
     * selected values.
     */
    private boolean selected;

    public User() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getOriginalAvatar() {
        return originalAvatar;
    }

    public void setOriginalAvatar(String originalAvatar) {
        this.originalAvatar = originalAvatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public NearBy getNearBy() {
        return nearBy;
    }

    public void setNearBy(NearBy nearBy) {
        this.nearBy = nearBy;
    }

    public AppAcl getAppAcl() {
        return appAcl;
    }

    public void setAppAcl(AppAcl appAcl) {
        this.appAcl = appAcl;
    }

    public boolean isIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean isIsKiosk() {
        return isKiosk;
    }

    public void setIsKiosk(boolean isKiosk) {
        this.isKiosk = isKiosk;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The uid of the user, which is the record's key.
     */
    public String getUid() {
        return key;
    }

    /**
     * The first name, with its first letter in upper case when capitalize is set.
     */
    public String getFirstName(boolean capitalize) {
        // Only the first character is upper-cased and the rest keeps its case, so "mcDONALD"
        // becomes "McDONALD". A null or empty name comes back unchanged.
        return capitalize ? capitalize(firstName) : firstName;
    }

    /**
     * Works like getFirstName(boolean) but on lastName, returning null when lastName is null.
     */
    public String getLastName(boolean capitalize) {
        return capitalize ? capitalize(lastName) : lastName;
    }

    /**
     * First and last name joined by a space; a missing part is left out.
     */
    public String getFullName() {
        // Nulls become empty strings before the join, so the result is never null.
        String first = firstName == null ? "" : firstName;
        String last = lastName == null ? "" : lastName;
        // trim drops the space left by a missing part. A first name of "Ann" with a null last name
        // gives "Ann", and two null parts give the empty string.
        return (first + " " + last).trim();
    }

    private static String capitalize(String s) {
        // Returns null or empty input as it is, so substring(0, 1) below always has a character to
        // take.
        if (s == null || s.isEmpty()) return s;
        // toUpperCase with no Locale argument uses the device's default locale for the first
        // letter.
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /**
     * Two users are equal when their keys are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;
        User other = (User) o;
        // A user with a null key equals only itself, through the identity check, and never another
        // user whose key is null.
        return key != null && key.equals(other.key);
    }

    @Override
    public int hashCode() {
        // Null keys hash to 0, so hashCode stays consistent with equals.
        return key == null ? 0 : key.hashCode();
    }

    /**
     * The app permissions of a user.
     */
    public static class AppAcl implements Serializable {
        /**
         * Defaults to false, so multiple check-ins stay off unless a record sets the flag.
         */
        private boolean allowMultiCheckin;

        public AppAcl() {
        }

        public boolean isAllowMultiCheckin() {
            return allowMultiCheckin;
        }

        public void setAllowMultiCheckin(boolean allowMultiCheckin) {
            this.allowMultiCheckin = allowMultiCheckin;
        }
    }
}
