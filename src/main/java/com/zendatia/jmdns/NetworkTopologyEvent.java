package com.zendatia.jmdns;

import java.net.InetAddress;
import java.util.EventObject;
import javax.jmdns.JmDNS;

/**
 * NetworkTopology discovery.
 */
public abstract class NetworkTopologyEvent extends EventObject
{
    private static final long serialVersionUID = -8630033521752540987L;

    /**
     * Protected, so only subclasses create events. The source given here is what getSource() later
     * returns.
     */
    protected NetworkTopologyEvent(Object source)
    {
        super(source);
    }

    /**
     * @return DNS associated with the event.
     */
    public abstract JmDNS getDNS();

    /**
     * An InetAddress
     *
     * @return can return any <code>InetAddress</code>.
     */
    public abstract InetAddress getInetAddress();
}
