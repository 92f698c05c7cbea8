/* Stand-in for the Alibaba IM SDK (com.alibaba.mobileim): a conversation (only one-to-one here). */
package com.alibaba.mobileim.conversation;

public class YWConversation {

    private final YWP2PConversationBody body;

    public YWConversation(YWP2PConversationBody body) {
        this.body = body;
    }

    public YWConversationType getConversationType() {
        return YWConversationType.P2P;
    }

    public YWP2PConversationBody getConversationBody() {
        return body;
    }
}
