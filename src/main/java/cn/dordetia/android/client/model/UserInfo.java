/*
 * Serializable user profile mapped by Gson from public fields, with setters for most of them.
 * fillFrom copies the profile values from the API-layer UserInfo into this model type.
 */
package cn.dordetia.android.client.model;

import java.io.Serializable;

public class UserInfo implements Serializable{

  /**
   * 头像
   */
  @com.google.gson.annotations.SerializedName("avatar")
  public String avatar;

  /**
   * 生日
   */
  @com.google.gson.annotations.SerializedName("birthday")
  public String birthday;

  /**
   * 用户id
   */
  @com.google.gson.annotations.SerializedName("id")
  public String id;

  /**
   * 是否是vip
   */
  public void setIsVip(int isVip){
    this.isVip = isVip;
  }

  @com.google.gson.annotations.SerializedName("isVip")
  public int isVip;

  /**
   * 昵称
   */
  @com.google.gson.annotations.SerializedName("nickName")
  public String nickName;

  /**
   * 用户
   */
  @com.google.gson.annotations.SerializedName("user")
  public String user;

  public void setAvatar(String avatar){
    this.avatar = avatar;
  }

  public String getAvatar(){
    return this.avatar;
  }

  public void setBirthday(String birthday){
    this.birthday = birthday;
  }

  public void setId(String id){
    this.id = id;
  }

  public String getId(){
    return id;
  }

  public void setNickName(String nickName){
    this.nickName = nickName;
  }

  public void setUser(String user){
    this.user = user;
  }

  public String getUser(){
    return this.user;
  }

  /**
   * Writes into the userInfo argument, not into this instance. avatarUrl maps to avatar, userId to
   * id and vipFlag to isVip, while user is left unchanged. A null argument throws
   * NullPointerException at the first line.
   */
  public void fillFrom(UserInfo userInfo, cn.dordetia.android.client.api.UserInfo originUserInfo){
    userInfo.setAvatar(originUserInfo.avatarUrl);
    userInfo.setBirthday(originUserInfo.birthday);
    userInfo.setId(originUserInfo.userId);
    userInfo.setNickName(originUserInfo.nickName);
    userInfo.setIsVip(originUserInfo.vipFlag);
  }
}
