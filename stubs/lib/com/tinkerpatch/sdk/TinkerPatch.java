/*
 * Stand-in for the TinkerPatch SDK, a hot-patch service that cannot be had here: it keeps the
 * settings it is given and never has a patch or a config to fetch, so no callback is ever called.
 */
package com.tinkerpatch.sdk;

import com.tencent.tinker.entry.ApplicationLike;
import com.tinkerpatch.sdk.server.callback.ConfigRequestCallback;
import com.tinkerpatch.sdk.server.callback.RollbackCallBack;
import com.tinkerpatch.sdk.tinker.callback.ResultCallBack;

public class TinkerPatch {
    private static TinkerPatch instance;

    private TinkerPatch() {
    }

    public static TinkerPatch init(ApplicationLike applicationLike) {
        if (instance == null) {
            instance = new TinkerPatch();
        }
        return instance;
    }

    public TinkerPatch reflectPatchLibrary() { return this; }
    public TinkerPatch fetchPatchUpdate(boolean immediately) { return this; }
    public TinkerPatch setFetchPatchIntervalByHours(int hours) { return this; }
    public TinkerPatch fetchDynamicConfig(ConfigRequestCallback callback, boolean immediately) { return this; }
    public TinkerPatch setFetchDynamicConfigIntervalByHours(int hours) { return this; }
    public TinkerPatch setAppChannel(String channel) { return this; }
    public TinkerPatch addIgnoreAppChannel(String channel) { return this; }
    public TinkerPatch setPatchCondition(String key, String value) { return this; }
    public TinkerPatch setPatchRestartOnSrceenOff(boolean enabled) { return this; }
    public TinkerPatch setPatchResultCallback(ResultCallBack callback) { return this; }
    public TinkerPatch setPatchRollbackOnScreenOff(boolean enabled) { return this; }
    public TinkerPatch setPatchRollBackCallback(RollbackCallBack callback) { return this; }
}
