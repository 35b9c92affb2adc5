package com.wellara.chorus.ktv.hall;

/**
 * The hall opened; the screens of the login flow close.
 */
public class HallEvent {
}
