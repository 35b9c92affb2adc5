package com.ralmevia.chatdata.model;

import com.ralmevia.chatdata.entity.IChatContact;

import java.util.List;

/**
 * One page of contacts from the server; hasMore asks for the next page.
 */
public class ContactResponse {
    public List<IChatContact> contacts;
    public boolean hasMore;
}
