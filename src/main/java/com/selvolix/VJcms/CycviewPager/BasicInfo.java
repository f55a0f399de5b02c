/*
 * A getter-only holder for the kvs.json payload. No constructor or setter assigns the fields, so
 * they stay null unless they are set reflectively, as JSON libraries such as Gson do by field
 * name.
 */
package com.selvolix.VJcms.CycviewPager;

import java.util.List;

/**
 * basic/kvs.json: {"datas":[{"icon","name","rid","type"}]}
 */
public class BasicInfo {

    private List<Basic> datas;

    public List<Basic> getDatas() {
        return datas;
    }

    public static class Basic {
        private String icon;
        private String name;
        private String rid;
        private String type;

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public String getRid() {
            return rid;
        }

        public String getType() {
            return type;
        }
    }
}
