package com.zendatia.jmdns;

import java.util.EventObject;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * ServiceEvent.
 */
public abstract class ServiceEvent extends EventObject implements Cloneable
{
    private static final long serialVersionUID = -8558445644541006271L;

    public ServiceEvent(Object source)
    {
        super(source);
    }

    /**
     * Returns a shallow clone of this event, or null if cloning fails.
     * 
     * @return ServiceEvent
     */
    @Override
    public ServiceEvent clone()
    {
        // Stays null if cloning fails, so callers must handle a null result.
        ServiceEvent result = null;
        try
        {
            // Object.clone copies fields shallowly, so the clone shares the source and any objects
            // that subclass fields refer to. Since this class is Cloneable, the catch below only
            // satisfies the checked exception.
            result = (ServiceEvent) super.clone();
        }
        catch (final CloneNotSupportedException exception)
        {
            // ignore
        }
        return result;
    }

    /**
     * Returns the ServiceInfo corresponding to this event.
     * 
     * @return ServiceInfo
     */
    public abstract ServiceInfo getInfo();

    /**
     * Returns the fully qualified type of the service.
     * 
     * @return the type of the service; e.g. "_daap._tcp.local."
     */
    public abstract String getType();

    /**
     * Returns the name of the service.
     * 
     * @return the name of the service; e.g. "MyCoolToy"
     */
    public abstract String getName();

    /**
     * @return DNS associated with the event.
     */
    public abstract JmDNS getDNS();
}
