/*
 * Exposes a title and content string for text items.
 */
package com.garlanix.cloud.model;

public interface TextInfo {
	String getTitle();
	String getContent();
}
