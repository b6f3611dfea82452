package com.ibm.security.igi;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

/**
 * Type token giving Gson the JsonObject target type at runtime.
 */
class AccountService$3 extends TypeToken<JsonObject> {
    public AccountService$3() {
    }
}
