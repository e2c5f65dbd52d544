/*
 * Describes one phone known to the disk: name, MAC, password, the last time as text and as a
 * parsed Date, the role grade, mo_id, a check flag and per-category data holders.
 */
package com.garlanix.cloud.bean;

import java.io.Serializable;
import java.util.Date;

public class PhoneInfo implements Serializable {
    public String name = "";
    public String mac = "";
    public ContactDataInfo contacts = new ContactDataInfo();
    public SMSDataInfo sms = new SMSDataInfo();
    public PhotoDataInfo photo = new PhotoDataInfo();
    public VideoDataInfo video = new VideoDataInfo();
    public String lastTime = "";
    public String password = "";//用户手机密码
    public Date dateTime;
    public int grade=0;//0，管理员，1，非管理员
    
    public int moid=0;
    
    public boolean check=false;
    
    
}
