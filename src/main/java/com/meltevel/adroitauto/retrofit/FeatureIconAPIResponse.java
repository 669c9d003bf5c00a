/*
 * Callback that receives raw bytes on success or an error message on failure.
 */
package com.meltevel.adroitauto.retrofit;

public interface FeatureIconAPIResponse {
    void onSuccess(byte[] result);

    void onFailure(String errorMsg);
}
