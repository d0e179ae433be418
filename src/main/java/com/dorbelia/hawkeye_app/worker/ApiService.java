package com.dorbelia.hawkeye_app.worker;

import com.dorbelia.hawkeye_app.model.AgentUpdates;

import retrofit2.Call;
import retrofit2.z.e_2;
import retrofit2.z.p_2;

public interface ApiService {
    /**
     * The {agent_id} placeholder and the parameter annotation must use the same name.
     */
    @e_2("agent/{agent_id}/updates")
    Call<AgentUpdates> getUpdates(@p_2("agent_id") int agentId);
}
