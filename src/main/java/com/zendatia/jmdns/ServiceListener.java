package com.zendatia.jmdns;

import java.util.EventListener;

/**
 * Listener for services being added or removed from the network.
 */
public interface ServiceListener extends EventListener
{
    /**
     * A new service has been added.
     *
     * @param event
     */
    void serviceAdded(ServiceEvent event);

    /**
     * A service has been removed.
     *
     * @param event
     */
    void serviceRemoved(ServiceEvent event);

    /**
     * A service has been resolved. Its details are now available in the ServiceInfo record.
     *
     * @param event
     */
    void serviceResolved(ServiceEvent event);
}
