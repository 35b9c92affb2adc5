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

    /**
     * State 1: the user has applied for a seat.
     */
    public boolean isApplying() {
        return state == 1;
    }

    /**
     * State 2: the user is linked on a mic seat.
     */
    public boolean isOnMic() {
        return state == 2;
    }

}
