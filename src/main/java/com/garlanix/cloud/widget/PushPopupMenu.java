package com.garlanix.cloud.widget;

/**
 * The rows' pop-up menu that V1's adapters keep a field of; none of them shows it.
 */
public class PushPopupMenu {
}
