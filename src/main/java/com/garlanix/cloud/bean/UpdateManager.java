/*
 * Holds a list of pending updates and an index to the one being handled.
 */
package com.garlanix.cloud.bean;

import java.util.ArrayList;

/**
 *更新管理
 */
public class UpdateManager {

	public int mIndex = 0;   
	public ArrayList<UpdateInfo> mUpdateList = new ArrayList<UpdateInfo>();
	
    /**
     * Description: 获取当前更新项
     *
     * @return
     */
	public UpdateInfo getCurUpdate() {
		// Returns null when the list is empty or mIndex has run past its end; a negative mIndex
		// makes get throw.
		if( mUpdateList.size() != 0 && mIndex < mUpdateList.size() ) {
			return mUpdateList.get(mIndex);
		}			
		return null;
	}	
}
