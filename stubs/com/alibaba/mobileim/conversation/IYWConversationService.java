/*
 * Stand-in for the Alibaba IM SDK (com.alibaba.mobileim): the conversation service. No message
 * arrives from outside, so the unread count stays 0 and the listeners are only kept.
 */
package com.alibaba.mobileim.conversation;

import java.util.ArrayList;
import java.util.List;

public class IYWConversationService {

    private final List<IYWConversationUnreadChangeListener> listeners =
            new ArrayList<IYWConversationUnreadChangeListener>();

    public void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
        listeners.add(listener);
    }

    public void removeTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
        listeners.remove(listener);
    }

    public int getAllUnreadCount() {
        return 0;
    }
}
