/* Stand-in for the Alibaba IM SDK (com.alibaba.mobileim): the contact service; it knows no profiles. */
package com.alibaba.mobileim.contact;

public class IYWContactService {

    public IYWContact getContactProfileInfo(String userId, String appKey) {
        return null;
    }
}
