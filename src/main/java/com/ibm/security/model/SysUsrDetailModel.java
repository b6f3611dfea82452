/*
 * Gson model of a reply's _links.self.href. Gson leaves any missing level null, so getLinks(),
 * getSelf() and getHref() each need a null check before the next call.
 */
package com.ibm.security.model;

import com.google.gson.annotations.SerializedName;

/**
 * System user reply; only its self link is read.
 */
public class SysUsrDetailModel {

    @SerializedName("_links")
    private Links links;

    public SysUsrDetailModel() {
    }

    public Links getLinks() {
        return links;
    }

    public static class Links {

        @SerializedName("self")
        private Href self;

        public Href getSelf() {
            return self;
        }
    }

    public static class Href {

        @SerializedName("href")
        private String href;

        public String getHref() {
            return href;
        }
    }
}
