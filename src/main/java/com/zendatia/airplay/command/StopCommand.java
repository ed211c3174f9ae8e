package com.zendatia.airplay.command;

/**
 * StopCommand. This command will stop the media being played.
 */
public class StopCommand extends DeviceCommand {
    @Override
    public String getCommandString() {
        // Takes no parameters; the command is built from "stop" alone.
        return constructCommand("stop",null);
    }
}
