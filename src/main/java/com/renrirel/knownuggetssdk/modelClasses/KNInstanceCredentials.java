package com.renrirel.knownuggetssdk.modelClasses;

/**
 * The Firebase settings of one SDK instance, as the host hands them in and as they are saved in
 * EncryptedPrefs. The project id is not saved; an empty one makes the SDK take it from the storage
 * bucket.
 */
public class KNInstanceCredentials {

    private String apiKey = "";
    private String appId = "";
    private String databaseUrl = "";
    private String senderId = "";
    private String storageBucket = "";
    private String firebaseName = "";
    private String projectId = "";

    public KNInstanceCredentials() {
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDatabaseUrl() {
        return databaseUrl;
    }

    public void setDatabaseUrl(String databaseUrl) {
        this.databaseUrl = databaseUrl;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getStorageBucket() {
        return storageBucket;
    }

    public void setStorageBucket(String storageBucket) {
        this.storageBucket = storageBucket;
    }

    public String getFirebaseName() {
        return firebaseName;
    }

    public void setFirebaseName(String firebaseName) {
        this.firebaseName = firebaseName;
    }

    public String getProjectId() {
        return projectId;
    }
}
