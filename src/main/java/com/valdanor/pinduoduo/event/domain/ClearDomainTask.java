/*
 * Deletes every stored event whose category is the domain's url; EventCenter posts it on the
 * database thread for deprecated domains.
 */
package com.valdanor.pinduoduo.event.domain;

import com.valdanor.pinduoduo.event.storage.EventStorage;

public final class ClearDomainTask implements Runnable {

    public final EventDomain domain;

    public ClearDomainTask(EventDomain domain) {
        this.domain = domain;
    }

    @Override
    public final void run() {
        String domainName = domain.url;
        EventStorage.getStorage().deleteByCategory(domainName);
    }
}
