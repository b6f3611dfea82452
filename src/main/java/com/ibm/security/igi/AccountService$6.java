package com.ibm.security.igi;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

/**
 * Supplies JsonObject as the Type that Gson parses a response into.
 */
class AccountService$6 extends TypeToken<JsonObject> {
    public AccountService$6() {
    }
}
