package com.zendatia.airplay.model;

import java.util.HashMap;
import java.util.Map;

/**
 * DeviceResponse. A device's reply to a command: the HTTP status code and the body.
 */
public class DeviceResponse {

    private final int responseCode;
    private final String content;

    DeviceResponse(int responseCode, String content) {
        this.responseCode = responseCode;
        this.content = content;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * @return the body's "key: value" lines as a map, for example "duration" and "position"
     *         from a scrub query; lines without a colon are skipped
     */
    public Map<String, String> getContentParameterMap() {
        Map<String, String> map = new HashMap<String, String>();
        for (String line : content.split("\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                map.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return map;
    }
}
