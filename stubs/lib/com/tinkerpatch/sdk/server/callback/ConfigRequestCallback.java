/*
 * Stand-in for the TinkerPatch SDK's dynamic-config callback.
 */
package com.tinkerpatch.sdk.server.callback;

import java.util.HashMap;

public interface ConfigRequestCallback {
    void onSuccess(HashMap<String, String> config);

    void onFail(Exception e);
}
