/*
 * Plain holder of one record type's count and size, empty and zero by default.
 */
package com.garlanix.cloud.bean;

/**
 * One kind of a restored record: its type, how many and how large.
 */
public class RecodResultInfo {
    public String type = "";
    public long num = 0;
    public long size = 0;
}
