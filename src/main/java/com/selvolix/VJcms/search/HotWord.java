/*
 * A getter-only holder for a list of hot words, each an id and a name as strings; nothing here
 * assigns the fields.
 */
package com.selvolix.VJcms.search;

import java.util.List;

public class HotWord {
    private List<HotList> datas;

    public List<HotList> getDatas() {
        return datas;
    }

    public static class HotList {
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
