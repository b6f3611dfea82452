package com.ibm.security.igi;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

/**
 * Holds JsonObject as a generic Type for Gson deserialization of a response.
 */
class AccountService$15 extends TypeToken<JsonObject> {
    public AccountService$15() {
    }
}
