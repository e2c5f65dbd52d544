/*
 * Empty abstract generic base class with one type parameter and no members.
 */
package com.garlanix.cloud.dao;

public abstract class UsbDataInfoDao<DataInfo> {
}
