/*
 * Stand-in for the TinkerPatch SDK's application-like holder. No patch loader starts the app here,
 * so there is no application-like to hand out.
 */
package com.tinkerpatch.sdk.loader;

import com.tencent.tinker.entry.ApplicationLike;

public class TinkerPatchApplicationLike {
    public static ApplicationLike getTinkerPatchApplicationLike() {
        return null;
    }
}
