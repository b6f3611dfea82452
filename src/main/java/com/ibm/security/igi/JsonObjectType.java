/*
 * Captures JsonObject as a Gson TypeToken; AccountService passes its getType() to each request.
 */
package com.ibm.security.igi;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

/**
 * Type token giving Gson the JsonObject target type at runtime.
 */
class JsonObjectType extends TypeToken<JsonObject> {
    public JsonObjectType() {
    }
}
