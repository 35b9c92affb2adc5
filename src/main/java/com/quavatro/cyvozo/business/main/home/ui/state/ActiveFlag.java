/*
 * Holds one mutable public boolean, active, which the constructor sets.
 */
package com.quavatro.cyvozo.business.main.home.ui.state;

public class ActiveFlag {
	public boolean active;

	public ActiveFlag(boolean active) {
		this.active = active;
	}
}
