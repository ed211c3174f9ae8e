package com.zendatia.airplay.model;

import java.net.InetAddress;

/**
 * Device. An AirPlay device found on the network: its name and the address and port of its
 * AirPlay service.
 */
public class Device {

    private final String name;
    private final InetAddress address;
    private final int port;

    public Device(String name, InetAddress address, int port) {
        this.name = name;
        this.address = address;
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public InetAddress getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }
}
