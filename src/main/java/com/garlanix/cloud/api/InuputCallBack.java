/*
 * Password dialog callbacks for confirm, cancel, encrypt and old-to-new change, plus two mode
 * codes.
 */
package com.garlanix.cloud.api;

public interface InuputCallBack {
	public void onConfirm(String pass);
	public void onCancel();
	public void onEncrypt(String password);
	public void onModifyPass(String oldStr,String newStr);
	public static final int ENCRYPT_MODE = 3;
	public static final int MODIFY_MODE = 4;
}
