package com.quavatro.cyvozo.business.main.notification.model;

/**
 * Posted on the EventBus after a stored notification changed (read or deleted); the notification
 * list reloads on it.
 */
public class NotificationChangedEvent {
}
