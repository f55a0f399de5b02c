/*
 * Holds the parsed version config. version.android gives the version number and the download
 * address as strings, through getters only.
 */
package com.selvolix.VJcms.tool;

/**
 * basic/config.json: {"version":{"android":{"versionNum":"3","download":"http://..."}}}
 */
public class VersionBean {

    public Version version;

    public static class Version {
        public Android android;
    }

    public static class Android {
        private String versionNum;
        private String download;

        /**
         * The number stays a string, so any numeric comparison needs parsing first.
         */
        public String getVersionNum() {
            return versionNum;
        }

        public String getDownload() {
            return download;
        }
    }
}
