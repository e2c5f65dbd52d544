/*
 * Carries no data; posting an instance is itself the whole message.
 */
package com.garlanix.cloud.controller.display.events;

public class MoveToEncrypteDirEvent {

}
