package com.zendatia.airplay.service;

import com.zendatia.airplay.model.Device;
import com.zendatia.airplay.model.DeviceConnection;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * DeviceConnectionService. Keeps one connection per device, so that every command to a device,
 * from any thread or screen, goes over the same socket.
 */
public class DeviceConnectionService {

    private static final Map<InetSocketAddress, DeviceConnection> connections =
            new HashMap<InetSocketAddress, DeviceConnection>();

    /**
     * @return the connection to the device at that address and port, made on first use
     */
    public static synchronized DeviceConnection getConnection(Device device) {
        InetSocketAddress key = new InetSocketAddress(device.getAddress(), device.getPort());
        DeviceConnection connection = connections.get(key);
        if (connection == null) {
            connection = new DeviceConnection(device);
            connections.put(key, connection);
        }
        return connection;
    }
}
