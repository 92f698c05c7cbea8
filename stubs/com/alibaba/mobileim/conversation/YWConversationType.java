/* Stand-in for the Alibaba IM SDK (com.alibaba.mobileim): conversation kinds. */
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
    P2P
}
