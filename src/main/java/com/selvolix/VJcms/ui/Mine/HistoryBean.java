/*
 * Holds a parsed list of history entries. Each HistoryList has its own id, a vid, a name and icon,
 * and duration and lasttime. All of these are kept as strings, so any numeric or time use needs
 * parsing by the reader.
 */
package com.selvolix.VJcms.ui.Mine;

import java.util.List;

public class HistoryBean {
    private List<HistoryList> datas;

    public List<HistoryList> getDatas() {
        return datas;
    }

    public static class HistoryList {
        private String id;
        private String vid;
        private String name;
        private String icon;
        private String duration;
        private String lasttime;

        public String getId() {
            return id;
        }

        public String getVid() {
            return vid;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getDuration() {
            return duration;
        }

        public String getLasttime() {
            return lasttime;
        }
    }
}
