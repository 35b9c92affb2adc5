package com.quavatro.cyvozo.business.audio.club;

public class AudioClubState {

	private int state;

	private static class InstanceHolder {
		private static final AudioClubState instance = new AudioClubState();
	}

	private AudioClubState() {

	}

	public static AudioClubState getInstance() {
		return InstanceHolder.instance;
	}

	public void setState(int state){
	    this.state = state;
    }

    public int getState(){
	    return state;
    }

    public boolean isStateOne() {
        return state == 1;
    }

    public boolean isStateTwo() {
        return state == 2;
    }

}
