package app.config;

/**
 * The app's shared session state and request settings. Each value has one field; strings that are
 * compared or sent default to "" (Volley refuses a null POST value).
 */
public class AppConfig {
    // account and session
    public static String userName = "";
    public static String authToken = "";
    public static String fullName = "";
    public static String loginState = "";
    public static String accountState = "";
    public static String subscriptionDate = "";
    public static String uptime = "";
    public static String sal = "";
    public static String stateUser = "";
    public static String languageTitle = "";
    public static String body = "";
    public static String signToken = "";

    // what the login reply allows and shows
    public static String downloadState = "";
    public static String playState = "";
    public static String messageHtml = "";
    public static String msgHomeId = "";
    public static String msgFirstIn = "";
    public static String titleTdst = "";
    public static String tdst = "";
    public static String msgStateble = "";
    public static String shareText = "";
    public static String telegramUrl = "";
    public static String instaUrl = "";

    // the video details reply
    public static String dlMp = "";
    public static String searchMp = "";
    public static String sizeMp = "";
    public static String subMp = "";
    public static String movieTime = "";
    public static String ticketsMp = "";
    public static String usePlayOnline = "";

    // server address: the saved base, and the parts every request URL is built from
    // (ServerUrls gives ".../NAME?" + queryStart + queryEnd; requests add a path and the action)
    public static String mmu = "";
    public static String ipAddress = "";
    public static String queryStart = "";
    public static String queryEnd = "";
    public static String apiPath = "action=";

    public static String nightMode = "0";
    public static int versionCode = 1;
    public static boolean vpnCheckEnabled = false;

    // favourites tab
    public static boolean favoritesVisible = false;
    public static boolean favoritesDirty = false;

    // downloads
    public static boolean downloadListAsked = false;
    public static boolean showDownloadList = false;

    /** Adapters ask for the next page when this many rows are left before the end. */
    public static int PRELOAD_THRESHOLD = 4;
}
