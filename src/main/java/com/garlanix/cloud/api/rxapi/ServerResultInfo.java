/*
 * Gson target for a server reply; its public fields are filled from the JSON keys of the same
 * names.
 */
package com.garlanix.cloud.api.rxapi;

public class ServerResultInfo {
    public int code;
    public String  msg;
}
