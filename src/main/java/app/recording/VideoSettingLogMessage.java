/*
 * Formats a video setting as "Loaded video setting : <index> <value>" using LogBuilder, appending
 * settings.value last; a null settings throws NullPointerException when the message is built.
 */
package app.recording;

import video.VideoSettings;

import logging.LogPolicy;

public final class VideoSettingLogMessage implements LogPolicy.LogMessage {

    public final int index;

    public final VideoSettings settings;

    public VideoSettingLogMessage(int index, VideoSettings videoSettings) {
        this.index = index;
        this.settings = videoSettings;
    }

    @Override
    public final String getMessage() {
        return LogBuilder.buildMessage("Loaded video setting : ", this.index, " ").append(this.settings.value).toString();
    }
}
