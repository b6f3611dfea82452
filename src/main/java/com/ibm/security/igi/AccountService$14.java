package com.ibm.security.igi;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

/**
 * Gson type token that fixes the parse target of a response to JsonObject.
 */
class AccountService$14 extends TypeToken<JsonObject> {
    public AccountService$14() {
    }
}
