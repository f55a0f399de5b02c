/*
 * Holds a parsed list of a user's collected items. Each UserCollect carries its own id, a rid and
 * rtype, and a name, icon and addtime. Every value, the time included, is kept as a string, so
 * sorting by time needs parsing first.
 */
package com.selvolix.VJcms.ui.Mine;

import java.util.List;

public class CollectionBean {
    private List<UserCollect> datas;

    public List<UserCollect> getDatas() {
        return datas;
    }

    public static class UserCollect {
        private String id;
        private String rid;
        private String rtype;
        private String name;
        private String icon;
        private String addtime;

        public String getId() {
            return id;
        }

        public String getRid() {
            return rid;
        }

        public String getRtype() {
            return rtype;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getAddtime() {
            return addtime;
        }
    }
}
