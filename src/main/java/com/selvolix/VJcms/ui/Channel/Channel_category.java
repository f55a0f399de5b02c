/*
 * Holds the parsed channel categories, each an id and a name string. Channel_list_Fragment shows
 * the names and sends the id as the cid query value.
 */
package com.selvolix.VJcms.ui.Channel;

import java.util.List;

/**
 * channels/categorys.json: {"cates":[{"id","name"}]}
 */
public class Channel_category {

    private List<Cates> cates;

    public List<Cates> getCates() {
        return cates;
    }

    public static class Cates {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
