/* Stand-in for the Alibaba IM SDK (com.alibaba.mobileim): the IM core of a kit. */
package com.alibaba.mobileim;

import com.alibaba.mobileim.conversation.IYWConversationService;

public class YWIMCore {

    private final IYWConversationService conversationService = new IYWConversationService();

    public IYWConversationService getConversationService() {
        return conversationService;
    }
}
