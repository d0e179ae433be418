/*
 * Built from a Rule; its constructor reads that rule's id, priority, ttl and name.
 */
package com.zensadex.beaconstac.models;

public class RuleTrigger {

    public RuleTrigger(Rule r) {
        int ruleId = r.getRuleId();
        int priority = r.getPriority();
        int ttl = r.getTtl();
        String name = r.getName();
    }
}
