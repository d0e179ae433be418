/*
 * Mutable holder for a rule's name, description, numeric id, version, priority, ttl, cooldown and
 * an ordered list of RuleItem entries. RuleTrigger's constructor reads the id, priority, ttl and
 * name. Fields keep Java's defaults, 0 or null, until their setters run.
 */
package com.zensadex.beaconstac.models;

import java.util.ArrayList;

public class Rule {

    private String name;
    private int priority;
    private int ttl;
    private int cooldown;
    private ArrayList<RuleItem> items;
    private String description;
    private int version;
    private int ruleId;

    public ArrayList<RuleItem> getItems() {
        return items;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later edits to it show through
     * getItems; getItems returns null until this is called.
     */
    public void setItems(ArrayList<RuleItem> items) {
        this.items = items;
    }

    public void skipValue(String value) {
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void skipValueB(String value) {
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public int getTtl() {
        return ttl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRuleId(int ruleId) {
        this.ruleId = ruleId;
    }

    public int getRuleId() {
        return ruleId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCooldown(int cooldown) {
        this.cooldown = cooldown;
    }

    public String getName() {
        return name;
    }

    public void skipCode(int code) {
    }

    public int getCooldown() {
        return cooldown;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public int getVersion() {
        return version;
    }
}
