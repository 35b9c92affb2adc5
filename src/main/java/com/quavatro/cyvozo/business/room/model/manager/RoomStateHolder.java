/*
 * Holds a single public, mutable label string in a lazily created singleton reached through
 * getInstance.
 */
package com.quavatro.cyvozo.business.room.model.manager;

public class RoomStateHolder {
	public String label;

	private RoomStateHolder() {
	}

	public static RoomStateHolder getInstance() {
		return SingletonHolder.instance;
	}

	private static class SingletonHolder {
		private static final RoomStateHolder instance = new RoomStateHolder();
	}
}
