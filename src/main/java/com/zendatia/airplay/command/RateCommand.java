package com.zendatia.airplay.command;

/**
 * RateCommand. This command will set the playback rate of the video player.
 *
 */
public class RateCommand extends DeviceCommand {

    /**
     * Constructor
     * @param rate playback rate sent as the "value" parameter
     */
    public RateCommand(double rate){
        addParameter("value",rate);
    }

    @Override
    public String getCommandString() {
        // The rate itself goes out only through the "value" parameter added in the constructor.
        return constructCommand("rate",null);
    }
}
