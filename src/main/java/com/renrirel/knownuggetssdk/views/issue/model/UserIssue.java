/*
 * Holds one reported issue: a timestamp, key, name, type, user id and a payload of key-to-value
 * maps, each with a getter and setter. Equality and hash code use only the key, so two issues with
 * the same key match in sets and maps even when their other fields differ.
 */
package com.renrirel.knownuggetssdk.views.issue.model;

import java.util.ArrayList;
import java.util.HashMap;

public class UserIssue {

  /**
   * The string fields start empty, but payload starts null until the full constructor or
   * setPayload supplies it.
   */
  long timestamp = 0;
  String key = "";
  String name = "";
  String type = "";
  String userId = "";
  ArrayList<HashMap<String, Object>> payload;

  public UserIssue() {
  }

  public UserIssue(long timestamp, String key, String name, String type, String userId, ArrayList<HashMap<String, Object>> payload) {
    this.timestamp = timestamp;
    this.key = key;
    this.name = name;
    this.type = type;
    this.userId = userId;
    this.payload = payload;
  }

  public String getKey() {
    return key;
  }

  public String getName() {
    return name;
  }

  public ArrayList<HashMap<String, Object>> getPayload() {
    return payload;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public String getType() {
    return type;
  }

  public String getUserId() {
    return userId;
  }

  @Override
  public int hashCode() {
    // Hashes the key alone so it agrees with equals; a null key hashes to 0.
    int result = key != null ? key.hashCode() : 0;
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || UserIssue.class != o.getClass()) return false;

    UserIssue userIssue = (UserIssue) o;

    // A null key equals only another null key; no other field is compared.
    return key != null ? key.equals(userIssue.key) : userIssue.key == null;

  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPayload(ArrayList<HashMap<String, Object>> payload) {
    this.payload = payload;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }
}
