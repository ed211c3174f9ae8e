package com.zendatia.airplay.command;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * PlayCommand. This command starts playing the media at the given URL on the device.
 */
public class PlayCommand extends DeviceCommand {

    private final String url;
    private final double startPosition;

    /**
     * Constructor
     * @param url location of the media the device fetches
     * @param startPosition start position as a fraction of the media length (0.0 to 1.0)
     */
    public PlayCommand(String url, double startPosition) {
        this.url = url;
        this.startPosition = startPosition;
    }

    @Override
    public String getCommandString() {
        Map<String, String> content = new LinkedHashMap<String, String>();
        content.put("Content-Location", url);
        content.put("Start-Position", String.valueOf(startPosition));
        return constructCommand("play", content);
    }
}
