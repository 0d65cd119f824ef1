/*
 * Stand-in for the TinkerPatch SDK's rollback callback.
 */
package com.tinkerpatch.sdk.server.callback;

public interface RollbackCallBack {
    void onPatchRollback();
}
