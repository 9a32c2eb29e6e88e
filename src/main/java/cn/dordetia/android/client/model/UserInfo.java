package cn.dordetia.android.client.model;

import java.io.Serializable;

public class UserInfo implements Serializable{

  /**
   * 头像
   */
  @com.a.a.a.c(a = "avatar")
  public String avatar;

  /**
   * 生日
   */
  @com.a.a.a.c(a = "birthday")
  public String birthday;

  /**
   * 用户id
   */
  @com.a.a.a.c(a = "id")
  public String id;

  /**
   * 是否是vip
   */
  public void setIsVip(int isVip){
    this.isVip = isVip;
  }

  @com.a.a.a.c(a = "isVip")
  public int isVip;

  /**
   * 昵称
   */
  @com.a.a.a.c(a = "nickName")
  public String nickName;

  /**
   * 用户
   */
  @com.a.a.a.c(a = "user")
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

  public void fillFrom(UserInfo userInfo, cn.dordetia.android.client.api.UserInfo originUserInfo){
    userInfo.setAvatar(originUserInfo.avatarUrl);
    userInfo.setBirthday(originUserInfo.birthday);
    userInfo.setId(originUserInfo.userId);
    userInfo.setNickName(originUserInfo.nickName);
    userInfo.setIsVip(originUserInfo.vipFlag);
  }
}
