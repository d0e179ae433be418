/*
 * Gson-mapped response of the agent updates request, holding a single Message.
 */
package com.dorbelia.hawkeye_app.model;

public class AgentUpdates {
    public Message getUpdate() {
        return update;
    }

    private Message update;
}
