/*
 * Holds the parsed channels of one category. Channel_list_Fragment shows each name with its icon
 * URL loaded into the row, and passes the id and name to the player.
 */
package com.selvolix.VJcms.ui.Channel;

import java.util.List;

/**
 * channels/list.json: {"channels":[{"id","name","icon"}]}
 */
public class Channel_item {

    private List<ItemList> channels;

    public List<ItemList> getChannels() {
        return channels;
    }

    public static class ItemList {
        private String id;
        private String name;
        private String icon;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }
}
