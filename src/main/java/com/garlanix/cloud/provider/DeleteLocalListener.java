/*
 * Callback through which bulk local deletes report their running progress after each item.
 */
package com.garlanix.cloud.provider;

import com.garlanix.cloud.disk.command.listener.CommandProgress;

public interface DeleteLocalListener {
	
	public void onProgress(CommandProgress progress );
}
