/*
 * Carries the outcome of a token request: a result string that starts as "failure", a token, an
 * organization, an error object and a creation time, all public and also exposed through
 * accessors.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class CustomTokenResponse {

    public String result = "failure";
    public String token = "";
    public String organization = "";
    /**
     * Starts as a fresh Object rather than null, so getError returns a non-null value until
     * setError replaces it.
     */
    public Object error = new Object();
    public long createdAt = 0L;


    public CustomTokenResponse() {

    }

    public CustomTokenResponse(boolean result, String token, Object error, long createdAt) {

    }

    public long getCreatedAt() {
        return createdAt;
    }

    public Object getError() {
        return error;
    }

    public String getOrganization() {
        return organization;
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns the result string, which stays "failure" until setResult changes it.
     */
    public String isResult() {
        return result;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setError(Object error) {
        this.error = error;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
