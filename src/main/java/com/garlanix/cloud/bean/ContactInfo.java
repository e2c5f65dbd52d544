package com.garlanix.cloud.bean;

/**
 * Plain contact record. Defaults mark an unset record: contactId "-1", look_mo_id "0", phoneType
 * -1, and from 0 for a local entry.
 */
public class ContactInfo {
	public String   look_mo_id = "0";// 该联系人所在手机的Mo_id
	public String contactId = "-1";// 联系人id
	public String displayName = "";// 显示的名字
	public String phoneNumber = "";// 联系人的电话号码
	public String numberType = "";// 电话类型
	public String sortKey = "";// 首字母
	public String email = "";// 邮箱
	public String emailType = "";// 邮箱类型
	/**
	 * Boxed Long, so null means no photo id, unlike the other fields, which default to empty
	 * strings.
	 */
	public Long photoId;// 联系人头像
	public String lookUpKey = "";// 联系人URI
	public boolean selected = false;
	public String formattedNumber = "";// 格式化的电话号码
	public String pinyin = "";// 拼音拼接的串
	public int phoneType=-1;//手机电话还是家庭联系电话'0手机，1家庭
	public int from=0;//0本地，1网络列表
}
