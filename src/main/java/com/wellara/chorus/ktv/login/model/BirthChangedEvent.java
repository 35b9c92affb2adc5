package com.wellara.chorus.ktv.login.model;

/**
 * A birth date was picked, as text "yyyy-MM-dd".
 */
public class BirthChangedEvent {
    public final String birth;

    public BirthChangedEvent(String birth) {
        this.birth = birth;
    }
}
