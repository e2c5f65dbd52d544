package com.garlanix.cloud.ui;

/** 当在Fragment中实现了该接口, 宿主Activity将调用该接口来达到拦截BackKey按键的功能 */
public interface CanBackFragment {
	/** 返回true,忽略掉该事件,否则等于false(该Fragment不处理它)直接调用宿主Activity的onBackPressed */
	boolean onBackPressed();
}
