package com.zendatia.airplay.command;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * DeviceCommand. Base of the commands sent to an AirPlay device. A command is one HTTP request:
 * its name is the path, its parameters the query string, and an optional "key: value" content
 * goes out as a text/parameters body.
 */
public abstract class DeviceCommand {

    /**
     * HTTP method of the request; commands that query instead of act set it to "GET".
     */
    protected String requestType = "POST";

    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    /**
     * Adds a query parameter; numbers go out as Java prints them (1.0, 83.5).
     */
    public void addParameter(String key, Object value) {
        parameters.put(key, String.valueOf(value));
    }

    /**
     * Builds the raw HTTP request for the command.
     * @param cmd command name, used as the path
     * @param content body lines as "key: value", or null for no body
     * @return the request text, headers and body
     */
    protected String constructCommand(String cmd, Map<String, String> content) {
        StringBuilder path = new StringBuilder("/").append(cmd);
        char separator = '?';
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            path.append(separator).append(parameter.getKey()).append('=').append(parameter.getValue());
            separator = '&';
        }
        StringBuilder body = new StringBuilder();
        if (content != null) {
            for (Map.Entry<String, String> line : content.entrySet()) {
                body.append(line.getKey()).append(": ").append(line.getValue()).append('\n');
            }
        }
        StringBuilder request = new StringBuilder();
        request.append(requestType).append(' ').append(path).append(" HTTP/1.1\r\n");
        request.append("User-Agent: MediaControl/1.0\r\n");
        if (content != null) {
            request.append("Content-Type: text/parameters\r\n");
        }
        request.append("Content-Length: ").append(body.toString().getBytes(Charset.forName("UTF-8")).length).append("\r\n\r\n");
        request.append(body);
        return request.toString();
    }

    /**
     * @return the raw HTTP request text the connection sends for this command
     */
    public abstract String getCommandString();
}
