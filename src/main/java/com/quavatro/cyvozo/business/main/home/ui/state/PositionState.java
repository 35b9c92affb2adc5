/*
 * Pairs a mutable position with a visible flag; the one-argument constructor leaves visible false.
 */
package com.quavatro.cyvozo.business.main.home.ui.state;

public class PositionState {
	public int position;

	public boolean visible;

	public PositionState(int position) {
		this.position = position;
	}

	public PositionState(int position, boolean visible) {
		this.position = position;
		this.visible = visible;
	}
}
