/*
 * Login state for one user: a name, a password and whether the user is logged in.
 */
package com.garlanix.cloud.bean;

public class UserInfo {
	
	public String name = "";
	public String password = "";
	public boolean isLogin = false;

}
