/*
 * Groups fixed lists of base URLs as public static constants: three configuration hosts, twenty
 * mirror hosts, one affiliate page and three relay hosts, plus one constant that is null.
 */
package se.ixdelio.mobile;

public final class ApiEndpoints {
    public static final String[] GOCNF_URLS = {
            "http://config.alpha.example",
            "http://config.beta.example",
            "http://config.gamma.example"
    };

    public static final String[] MIRROR_DOMAINS = {
            "http://mirror1.example",
            "http://mirror2.example",
            "http://mirror3.example",
            "http://mirror4.example",
            "http://mirror5.example",
            "http://mirror6.example",
            "http://mirror7.example",
            "http://mirror8.example",
            "http://mirror9.example",
            "http://mirror10.example",
            "http://mirror11.example",
            "http://mirror12.example",
            "http://mirror13.example",
            "http://mirror14.example",
            "http://mirror15.example",
            "http://mirror16.example",
            "http://mirror17.example",
            "http://mirror18.example",
            "http://mirror19.example",
            "http://mirror20.example"
    };

    /**
     * The affiliate list has a single entry, so index 0 is its only valid index.
     */
    public static final String[] AFFILIATE_URLS = {
            "https://partner.example/platform/affiliate_gateway/mobile.html?pid=4"
    };

    /**
     * Holds null, so any caller that reads it must handle a missing value rather than call methods
     * on it.
     */
    public static final String UNSET = null;

    public static final String[] ASHR_URLS = {
            "http://relay.alpha.example",
            "http://relay.beta.example",
            "http://relay.gamma.example"
    };
}
