/*
 * Retrofit endpoint for GET agent/{agent_id}/updates, resolved against the client's base URL and
 * parsed into AgentUpdates.
 */
package com.dorbelia.hawkeye_app.worker;

import com.dorbelia.hawkeye_app.model.AgentUpdates;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ApiService {
    @GET("agent/{agent_id}/updates")
    Call<AgentUpdates> getUpdates(@Path("agent_id") int agentId);
}
