/*
 * Maps a resource from a JSON response with _attributes, _embedded and _links sections onto nested
 * Gson classes. The top-level attributes give a uid, an object type and a numeric status, which
 * getAccStatus turns into a localized label through Android string resources. The embedded service
 * has its own smaller attribute class holding only the service name. The links section keeps the
 * resource's own href and title and its owner's href. All classes are Serializable, and the inner
 * ones carry their enclosing instance when serialized.
 */
package com.ibm.security.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ibm.security.identify.R;

import java.io.Serializable;

public class ISIMAccountModel implements Serializable {

    /**
     * Uses the ServiceAttrib declared at the bottom of this class, the one with status, object
     * type and uid.
     */
    @SerializedName("_attributes")
    private ServiceAttrib attributes;

    @SerializedName("_embedded")
    private Embedded embedded;

    @SerializedName("_links")
    private Link links;

    public ISIMAccountModel() {
    }

    public ServiceAttrib getAttributes() {
        return attributes;
    }

    public Embedded getEmbedded() {
        return embedded;
    }

    public Link getLinks() {
        return links;
    }

    public void setAttributes(ServiceAttrib attributes) {
        this.attributes = attributes;
    }

    public void setEmbedded(Embedded embedded) {
        this.embedded = embedded;
    }

    public void setLinks(Link links) {
        this.links = links;
    }

    public class Embedded implements Serializable {

        @SerializedName("erservice")
        private ErService erService;

        public Embedded() {
        }

        public ErService getErService() {
            return erService;
        }

        public void setErService(ErService erService) {
            this.erService = erService;
        }

        /**
         * Service object found at _embedded.erservice in the response.
         */
        public class ErService implements Serializable {

            /**
             * Inside ErService the name ServiceAttrib resolves to the member class declared just
             * below. That class shadows ISIMAccountModel.ServiceAttrib, so this object reads only
             * erservicename.
             */
            @SerializedName("_attributes")
            private ServiceAttrib attributes;

            public ErService() {
            }

            public ServiceAttrib getAttributes() {
                return attributes;
            }

            public void setAttributes(ServiceAttrib attributes) {
                this.attributes = attributes;
            }

            public class ServiceAttrib implements Serializable {

                @SerializedName("erservicename")
                private String erservicename;

                public ServiceAttrib() {
                }

                public String getErservicename() {
                    return erservicename;
                }

                public void setErservicename(String erservicename) {
                    this.erservicename = erservicename;
                }
            }
        }
    }

    public class Link implements Serializable {

        /**
         * The JSON key is self, but the field and its accessors call it accountsRef.
         */
        @SerializedName("self")
        private AccountRef accountsRef;
        @SerializedName("owner")
        private RequesteeOwner owner;

        public Link() {
        }

        public AccountRef getAccountsRef() {
            return accountsRef;
        }

        public RequesteeOwner getOwner() {
            return owner;
        }

        public void setAccountsRef(AccountRef accountsRef) {
            this.accountsRef = accountsRef;
        }

        public void setOwner(RequesteeOwner owner) {
            this.owner = owner;
        }

        public class AccountRef implements Serializable {

            @SerializedName("href")
            private String href;
            /**
             * Starts as an empty string when built through the constructor, so getTitle gives ""
             * rather than null until a title is set.
             */
            @SerializedName("title")
            private String title = "";

            public AccountRef() {
            }

            public String getHref() {
                return href;
            }

            public String getTitle() {
                return title;
            }

            public void setHref(String href) {
                this.href = href;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }

        public class RequesteeOwner implements Serializable {

            @SerializedName("href")
            private String href;

            public RequesteeOwner() {
            }

            public String getHref() {
                return href;
            }

            public void setHref(String href) {
                this.href = href;
            }
        }
    }

    /**
     * Top-level attribute set of the resource. It is a different type from ErService.ServiceAttrib
     * despite the shared name.
     */
    public class ServiceAttrib implements Serializable {

        /**
         * Numeric status code. getAccStatus treats 0 as active and any other value as suspended.
         */
        @SerializedName("eraccountstatus")
        private int eraccountstatus;
        @SerializedName("erobjecttype")
        private int objecttype;
        @SerializedName("eruid")
        private String uid = "";

        private String serviceName = "";
        private String accStatus = "";

        public ServiceAttrib() {
        }

        /**
         * Derives the label from eraccountstatus alone by fetching a string resource from the
         * given context. For example, 0 gives R.string.ACTIVE, while 1 or -1 gives
         * R.string.SUSPENDED_STATUS. The value stored by setAccStatus is not read here. The
         * context is dereferenced directly, so it must be non-null.
         */
        public String getAccStatus(Context context) {
            if (eraccountstatus == 0) {
                return context.getResources().getString(R.string.ACTIVE);
            } else {
                return context.getResources().getString(R.string.SUSPENDED_STATUS);
            }
        }

        public int getObjecttype() {
            return objecttype;
        }

        /**
         * Maps a null name to an empty string, so callers can compare or concatenate without a
         * null check.
         */
        public String getServiceName() {
            return serviceName == null ? "" : serviceName;
        }

        public String getUid() {
            return uid;
        }

        public void setAccStatus(String accStatus) {
            this.accStatus = accStatus;
        }

        public void setObjecttype(int objecttype) {
            this.objecttype = objecttype;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
