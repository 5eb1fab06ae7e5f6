/*
 * Stand-in for the cloud-storage upload SDK's slice upload callback
 * (com.wcs.android.sdk.listener.SliceUploadCallback), which no registry serves: only the members
 * the app overrides.
 */
package com.wcs.android.sdk.listener;

import org.json.JSONObject;

import java.util.HashSet;

public interface SliceUploadCallback {

    /** The upload is stored; response holds the storage service's reply under "response". */
    void onSliceUploadSucceed(JSONObject response);

    /** The upload failed; failedSlices names the parts that did not arrive. */
    void onSliceUploadFailured(HashSet<String> failedSlices);
}
