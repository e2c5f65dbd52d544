/*
 * Holds the current account in a UserInfo filled from AppConfig at construction; the setters
 * change only this in-memory copy.
 */
package com.garlanix.cloud.helper;

import android.content.Context;

import com.garlanix.cloud.AppConfig;
import com.garlanix.cloud.bean.UserInfo;

import java.util.HashMap;

public class UserHelper {

    private static final String TAG = "user_helper";

    private UserInfo mUser;

    public UserHelper(Context context) {
        if (mUser == null){
            mUser = new UserInfo();
            // Name and password come from the "user" and "pass" keys and are null when a key is
            // absent.
            HashMap<String, String> user = AppConfig.getUserAccount(context);
            mUser.name = user.get("user");
            mUser.password = user.get("pass");
        }
    }

    public boolean isLogin(){
        return mUser.isLogin;
    }

    public void logOut(){

    }

    public String getUserName(){
        return mUser.name;
    }

    public String getUserPassword(){
        return mUser.password;
    }

    public void setUserName(String name){
        mUser.name = name;
    }

    public void setUserPassword(String pass){
        mUser.password = pass;
    }

}
