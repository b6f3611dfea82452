package com.ibm.security.verifysdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import strings.AuthRequestFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SdkUtil
 *
 */
public final class SdkUtils {

    /**
     * Helper that enables us to create lists of Parcelables from the copy of the passed in list.
     *
     * @param list          the original list
     * @param parcelFactory the factory required to produce a new object
     * @param <T>           the type of object in the lists
     * @return a copy method
     */
    public static <T extends Parcelable> ArrayList<T> copyParcelableList(List<T> list,
                                                                         Parcelable.Creator<T> parcelFactory) {
        Parcel tempParcel = Parcel.obtain();
        tempParcel.writeTypedList(list);
        tempParcel.setDataPosition(0);
        ArrayList<T> copy = new ArrayList<>();
        tempParcel.readTypedList(copy, parcelFactory);
        tempParcel.recycle();
        return copy;
    }

    /**
     * Helper function used to convert a Bundle to a HashMap<String, String>
     *
     * @param bundle
     * @return
     */
    public static HashMap bundleToMap(Bundle bundle) {
        HashMap<String, String> map = new HashMap();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null) {
                map.put(key, value.toString());
            }
        }
        return map;
    }

    /**
     * Generic Helper function only used to safe guard against collection being NULL.
     * @param data
     * @return
     */
    public static HashMap<String, String> parseJsonMap(String data) {
        HashMap<String, String> parsedHashMap = new HashMap();
        if (data != null) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                parsedHashMap = mapper.readValue(data, new TypeReference<HashMap<String, String>>() {
                });
            } catch (IOException e) {
                throw new IllegalArgumentException("Can not parse json input");
            }
        }
        return parsedHashMap;
    }

    /**
     * Generic Helper function to execute parameter checking
     * @param o {@link Object}
     * @param propertyName {@link String}
     * @throws IllegalArgumentException if object is null
     */
    public static void requireNotNull(Object o, String propertyName) {
        if (o == null) {
            if (propertyName.contains(" ")) {
                throw new IllegalArgumentException(propertyName);
            }

            String errorMessage = propertyName + AuthRequestFactory.resolve("");
            throw new IllegalArgumentException(errorMessage);
        }
    }

    // hidden-string helper: gives back its argument as it is
    public static String decode(String s) {
        return s;
    }

    /**
     * Generic Helper function to execute parameter value checking
     * @param message Error message to be displayed.
     * @param condition {@link Boolean}
     * @throws IllegalArgumentException if condition is not met
     */
    public static void requireTrue(String message, Boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Method to convert Map<String, ?> to Bundle
     * @param map
     * @return
     */
    public static Bundle mapToBundle(Map<String, ?> map) {
        Bundle bundle = new Bundle();
        if (map != null) {
            for (Map.Entry<String, ?> item : map.entrySet()) {
                if (item.getValue() instanceof String) {
                    bundle.putString(item.getKey(), (String) item.getValue());
                } else if (item.getValue() instanceof Integer) {
                    bundle.putInt(item.getKey(), (Integer) item.getValue());
                } else if (item.getValue() instanceof Float) {
                    bundle.putFloat(item.getKey(), (Float) item.getValue());
                } else if (item.getValue() instanceof Long) {
                    bundle.putLong(item.getKey(), (Long) item.getValue());
                } else if (item.getValue() instanceof Short) {
                    bundle.putShort(item.getKey(), (Short) item.getValue());
                } else {
                    throw new IllegalArgumentException("Value type '" + (item.getValue() == null ? "null" : item.getValue().getClass().getName()) + "' is not supported");
                }
            }
        }
        return bundle;
    }

    /**
     * Convert given input string into Map.
     *
     * @param pairs the pairs (key-value)
     * @return a map of data
     */
    public static HashMap<String, String> parseKeyValuePairs(final String pairs) {
        HashMap<String, String> map = new HashMap<>();
        if (pairs != null) {
            String inputStr = pairs.replaceAll("", "");
            final String[] entries = inputStr.split(", *");
            for (final String entry : entries) {
                // Split each entry into key and value.
                final String[] keyValue = entry.split("=");
                if (keyValue.length > 1) {
                    map.put(keyValue[0], keyValue[1]);
                }
            }
        }
        return map;
    }
}
