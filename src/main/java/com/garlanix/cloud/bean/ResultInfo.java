/*
 * Generic result holder: a code, an untyped payload and three numeric arguments.
 */
package com.garlanix.cloud.bean;

public class ResultInfo {
	
	public int code = 0;
	public Object object = null;
	public int arg1 = 0;
	public int arg2 = 0;
	public long arg3 = 0;
}
