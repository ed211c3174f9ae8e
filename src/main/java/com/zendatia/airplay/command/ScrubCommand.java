package com.zendatia.airplay.command;

/**
 * ScrubCommand. This command is used to seek to a particular position of the media, or to query it.
 *
 */
public class ScrubCommand extends DeviceCommand {

    /**
     * Constructor
     * @param position position sent as the "position" parameter
     */
    public ScrubCommand(double position) {
        addParameter("position",position);
    }
    
    /**
     * Constructor for a GET request
     */
    public ScrubCommand() {
        // Adds no position parameter, so this GET form queries the current position instead of
        // seeking.
        requestType = "GET";
    }

    @Override
    public String getCommandString() {
        return constructCommand("scrub",null);
    }
}
