package com.mivitra.taxi.client.feature.inbox.event;

/**
 * Posted when the unread inbox count changes; the drawer redraws its badge.
 */
public class InboxEvent {
}
