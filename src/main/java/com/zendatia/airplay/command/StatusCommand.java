package com.zendatia.airplay.command;

/**
 * StatusCommand. Requests the current status from the device.
 *
 */
public class StatusCommand extends DeviceCommand {
    @Override
    public String getCommandString() {
        // Takes no parameters; the command is built from "status" alone.
        return constructCommand("status",null);
    }
}
