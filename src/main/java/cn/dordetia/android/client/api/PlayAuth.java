package cn.dordetia.android.client.api;

import com.a.a.a.c;

import java.io.Serializable;

/**
 * Three credential strings returned by "videos/playauth".
 */
public class PlayAuth implements Serializable {

    @c(a = "accessKeyId")
    public String accessKeyId;

    @c(a = "accessKeySecret")
    public String accessKeySecret;

    @c(a = "securityToken")
    public String securityToken;
}
