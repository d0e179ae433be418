package com.renrirel.knownuggetssdk.modelClasses.quiz;

import java.io.Serializable;

/**
 * An answer sent by a quiz page: the question id, an upload url and the answer.
 */
public class QuizResponse implements Serializable {

    private String id;
    private String url;
    private String response;

    public QuizResponse() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
