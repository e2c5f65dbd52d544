/*
 * Lists kinds of cloud directory, each holding a fixed relative id string; every child id begins
 * with Root's id.
 */
package com.garlanix.cloud.model.enums;

/**
 * 云端目录的类型及其相对地址
 *
 */
public enum DirType {
    Root("$0"),
    MyPhoto("$0$1"),
    MyVideo("$0$2"),
    MyThumb("$0$3"),
    MyContacts("$0$4"),
    MyEncryptFile("$0$5"),
    MyMessages("$0$6"),;

    private String dirId;

    DirType(String id) {
        dirId = id;
    }
    public String getDirId() {
        return dirId;
    }
}
