package com.selvolix.VJcms.ui.Channel;

/**
 * channels/get.json: {"urls":{"sd","hd","fhd"},"desc","icon"}
 */
public class LivingBean {

    private LivingUrls urls;
    private String desc;
    private String icon;

    public LivingUrls getUrls() {
        return urls;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public static class LivingUrls {
        private String sd;
        private String hd;
        private String fhd;

        public String getSd() {
            return sd;
        }

        public String getHd() {
            return hd;
        }

        public String getFhd() {
            return fhd;
        }
    }
}
