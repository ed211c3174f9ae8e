package com.zendatia.jmdns;

import java.util.EventListener;

/**
 * NetworkTopologyListener is used for network topology changes.
 */
public interface NetworkTopologyListener extends EventListener
{
    /**
     * A new network address is added to the network topology.
     * 
     * @param event
     */
    void inetAddressAdded(NetworkTopologyEvent event);

    /**
     * A network address has been removed from the network topology.
     * 
     * @param event
     */
    void inetAddressRemoved(NetworkTopologyEvent event);

}
