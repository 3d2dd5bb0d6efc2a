// Stand-in for the payment plugin's server settings com.bramelio.plugin.conf.ServerConfig: the transaction query
// URL, set by BramelioPlugin.init from the application meta-data.
package com.bramelio.plugin.conf;

public class ServerConfig {
    private static String sQueryTransUrl;

    public static void setQueryTransUrl(String url) {
        sQueryTransUrl = url;
    }

    public static String getQueryTransUrl() {
        return sQueryTransUrl;
    }
}
