/*
 * Plain holder for a raw response body string and its header map. The fields are public, so code
 * can set them directly instead of through the setters.
 */
package com.ibm.security.model;

import java.util.Map;

public class ResponseModel {
    public Map<String, String> resHeaders;
    public String response;

    public Map<String, String> getResHeaders() {
        return resHeaders;
    }

    public String getResponse() {
        return response;
    }

    public void setResHeaders(Map<String, String> resHeaders) {
        this.resHeaders = resHeaders;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
