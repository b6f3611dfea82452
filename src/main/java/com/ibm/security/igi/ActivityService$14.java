package com.ibm.security.igi;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

class ActivityService$14 extends TypeToken<JsonObject> {
    public ActivityService$14() {
    }
}
