package com.ibm.security.igi;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

/**
 * Captures JsonObject as a runtime Type so Gson can parse a response into it.
 */
class AccountService$13 extends TypeToken<JsonObject> {
    public AccountService$13() {
    }
}
