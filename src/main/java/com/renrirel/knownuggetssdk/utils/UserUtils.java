/*
 * Helpers for the signed-in user and organization, user lists and a stored primary organization
 * id. The current user and organization come from Helper's in-memory fields first and from shared
 * preferences otherwise.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.Organization;
import com.renrirel.knownuggetssdk.modelClasses.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserUtils {

  public static User getCurrentUser(Context context) {
    User currentUser = null;
    if (Helper.currentUser != null) {
      currentUser = Helper.currentUser;
    } else {
      currentUser = Helper.getUserFromSharedPrefs(context);
    }
    return currentUser;
  }

  /**
   * Returns false for null or anything not a Boolean, so a missing or wrongly typed value reads as
   * false.
   */
  public static Boolean toBooleanOrFalse(Object object) {
    if (object instanceof Boolean) {
      return (boolean) object;
    } else {
      return false;
    }
  }

  /**
   * Builds the same key for a pair regardless of argument order: ("b", "a") and ("a", "b") both
   * give "a||b", and a null side becomes empty, as in "||b".
   */
  public static String makeOrderedKey(String key1, String key2) {
    String nkey;
    if (key1 == null && key2 == null) {
      nkey = "||";
    } else if (key1 == null) {
      nkey = "||" + key2;
    } else if (key2 == null) {
      nkey = key1 + "||";
    } else {
      if (key1.compareTo(key2) < 0) {
        nkey = key1 + "||" + key2;
      } else {
        nkey = key2 + "||" + key1;
      }
    }
    return nkey;
  }

  /**
   * Keeps users that are active, are not kiosk users and have a non-empty first name; the last
   * name only decides the branch, not the result. A null or empty list gives an empty list.
   */
  public static ArrayList<User> filterActiveUsers(List<User> userList) {
    ArrayList<User> filteredList = new ArrayList<>();

    if (userList != null && !userList.isEmpty()) {
      for (User user : userList) {
        if ((user.getFirstName() != null && user.getLastName() != null)
            && !user.getFirstName().isEmpty() && !user.getLastName().isEmpty()) {
          if (!user.isIsKiosk() && user.isIsActive()) {
            filteredList.add(user);
          }
        } else if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
          if (!user.isIsKiosk() && user.isIsActive()) {
            filteredList.add(user);
          }
        }
      }
    }
    return filteredList;
  }

  public static Organization getCurrentOrganization(Context context) {
    Organization currentOrg = null;
    if (Helper.currentOrganization != null) {
      currentOrg = Helper.currentOrganization;
    } else {
      currentOrg = Helper.getUserOrganizationFromSharedPrefs(context);
    }
    return currentOrg;
  }

  /**
   * Stored through EncryptedPrefs in the Knownuggets file under primary_org; getPrimaryOrgId
   * passes null as the default.
   */
  public static void setPrimaryOrgId(Context context, String organizationId) {
    EncryptedPrefs.putString(context, "Knownuggets", "primary_org", organizationId);
  }

  public static String getPrimaryOrgId(Context context) {
    return EncryptedPrefs.getString(context, "Knownuggets", "primary_org", null);
  }

  /**
   * Sorts the given list in place by first name, ignoring case.
   */
  public static void sortUsersByName(List<User> userList) {
    Collections.sort(userList, new Comparator<User>() {
      @Override
      public int compare(User lhs, User rhs) {
        return lhs.getFirstName().compareToIgnoreCase(rhs.getFirstName());
      }
    });
  }
}
