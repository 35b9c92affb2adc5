/*
 * Holds one mutable public boolean, enabled, which the constructor sets.
 */
package com.quavatro.cyvozo.business.main.home.ui.state;

public class EnabledFlag {
	public boolean enabled;

	public EnabledFlag(boolean enabled) {
		this.enabled = enabled;
	}
}
