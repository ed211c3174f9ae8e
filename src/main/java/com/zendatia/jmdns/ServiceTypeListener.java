package com.zendatia.jmdns;

import java.util.EventListener;

/**
 * Listener for service types being added to the network.
 */
public interface ServiceTypeListener extends EventListener
{
    /**
     * A service type was added.
     *
     * @param event
     */
    void serviceTypeAdded(ServiceEvent event);

    /**
     * A subtype for a service type was added.
     *
     * @param event
     */
    void subTypeForServiceTypeAdded(ServiceEvent event);
}
