package com.zendatia.airplay.model;

import com.zendatia.airplay.command.DeviceCommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * DeviceConnection. One persistent HTTP connection to a device: a device stops playing when the
 * connection that sent /play closes, so every command to it goes over the same socket. The socket
 * is opened on the first command and again after it was lost.
 */
public class DeviceConnection {

    private final Device device;
    private Socket socket;

    public DeviceConnection(Device device) {
        this.device = device;
    }

    /**
     * Sends the command and reads the device's reply. Commands from several threads are sent one
     * at a time.
     */
    public synchronized DeviceResponse sendCommand(DeviceCommand command) throws IOException {
        try {
            if (socket == null || socket.isClosed()) {
                socket = new Socket();
                socket.connect(new InetSocketAddress(device.getAddress(), device.getPort()));
            }
            OutputStream out = socket.getOutputStream();
            out.write(command.getCommandString().getBytes(StandardCharsets.UTF_8));
            out.flush();
            return readResponse(socket.getInputStream());
        } catch (IOException e) {
            // The next command opens a new socket.
            if (socket != null) {
                socket.close();
            }
            throw e;
        }
    }

    private DeviceResponse readResponse(InputStream in) throws IOException {
        // Status line "HTTP/1.1 200 OK", headers up to an empty line, then Content-Length bytes.
        String[] status = readLine(in).split(" ");
        if (status.length < 2) {
            throw new IOException("No HTTP reply from " + device.getName());
        }
        int responseCode = Integer.parseInt(status[1]);
        int length = 0;
        for (String header = readLine(in); header.length() > 0; header = readLine(in)) {
            if (header.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        byte[] body = new byte[length];
        for (int read = 0; read < length; ) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                throw new IOException("Reply from " + device.getName() + " cut short");
            }
            read += n;
        }
        return new DeviceResponse(responseCode, new String(body, StandardCharsets.UTF_8));
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("Connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }
}
