/*
 * Holds the parsed preview list. Each entry carries a start time, name, channel name, status and
 * channel id, all kept as raw strings.
 */
package com.selvolix.VJcms.ui.Channel;

import java.util.List;

/**
 * channels/previews.json:
 * {"previews":[{"startTime","name","channelName","status","channelId"}]}
 */
public class ChannelPreviews {

    /**
     * No setter or constructor assigns this list, so it stays null unless it is filled from
     * outside the class.
     */
    private List<ChannelsPreviews> previews;

    public List<ChannelsPreviews> getPreviews() {
        return previews;
    }

    /**
     * One preview row. Even the time and the status are plain strings, so a reader must parse them
     * to compare or sort.
     */
    public static class ChannelsPreviews {
        private String startTime;
        private String name;
        private String channelName;
        private String status;
        private String channelId;

        public String getStartTime() {
            return startTime;
        }

        public String getName() {
            return name;
        }

        public String getChannelName() {
            return channelName;
        }

        public String getStatus() {
            return status;
        }

        public String getChannelId() {
            return channelId;
        }
    }
}
