package com.ibm.security.verifysdk;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;

/**
 * OAuthToken map reference
 */
public final class OAuthTokenMapReference extends TypeReference<HashMap<String, Object>> {
}
