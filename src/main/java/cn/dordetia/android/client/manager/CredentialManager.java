/*
 * Holds the three playback credential strings behind a lazily created instance. refresh fetches
 * new values asynchronously and overwrites all three only on success; a failed request keeps the
 * previous values, and the getters return whatever was last stored.
 */
package cn.dordetia.android.client.manager;

import cn.dordetia.android.client.api.PlayAuth;
import cn.dordetia.android.client.api.PlayAuthRequest;
import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.ApiError;
import cn.dordetia.android.client.net.ResultCallback;

public class CredentialManager {

    private static CredentialManager instance;

    private String accessKeyId;
    private  String accessKeySecret;
    private String securityToken;

    /**
     * The fields start empty, so the getters return no null before the first successful refresh.
     */
    public CredentialManager() {
        accessKeyId = "";
        accessKeySecret = "";
        securityToken = "";
    }

    public static CredentialManager getInstance() {
        if (instance == null) {
            instance = new CredentialManager();
        }
        return instance;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    /**
     * Returns before the reply arrives, so a read right after this call still sees the old values.
     */
    public void refresh() {
        PlayAuthRequest.fetchPlayAuth(new ResultCallback<PlayAuth>() {
            @Override
            public void onError(ApiClient apiClient, ApiError apiError) {

            }

            @Override
            public void onSuccess(ApiClient apiClient, PlayAuth response) {
                accessKeyId = response.accessKeyId;
                accessKeySecret = response.accessKeySecret;
                securityToken = response.securityToken;
            }
        });
    }
}
