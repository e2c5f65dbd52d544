/*
 * Playback modes, each tied to a fixed int code; getTypeByCode does a linear reverse lookup and
 * returns null for an unknown code such as 4.
 */
package com.garlanix.cloud.controller.media.adapter;

public enum  PlayMode {
    NORMAL(0),
    LIST_CYCLE(1),
    SINGLE_CYCLE(2),
    RANDOM_PLAY(3);

    private int code;
    private PlayMode(int code){
        this.code= code;
    }

    public  static PlayMode getTypeByCode(int code){
        for(PlayMode mode:PlayMode.values()){
            if(mode.code == code){
                return mode;
            }
        }
        return null;
    }


    public int getCode() {
        return code;
    }
}
