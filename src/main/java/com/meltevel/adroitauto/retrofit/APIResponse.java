/*
 * Callback that receives a string reply on success or an error message.
 */
package com.meltevel.adroitauto.retrofit;

public interface APIResponse {
    void onSuccess(String result);
    void onFailure(String errorMsg);
}
