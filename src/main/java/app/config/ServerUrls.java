/*
 * Builds endpoint URLs by joining the base URL given to the constructor, RequestSigner.partApp, an
 * endpoint name, UiHelper.queryMark and a suffix taken from AppConfig.
 */
package app.config;

public class ServerUrls {
    private String baseUrl;
    public ServerUrls(String baseUrl_) {
        baseUrl=baseUrl_;
    }

    /**
     * Computed once when an instance is created, so later changes to AppConfig.queryStart or
     * queryEnd do not reach existing instances.
     */
    private String suffix=AppConfig.queryStart +AppConfig.queryEnd;


    public  String favsUrl(){
        return baseUrl + RequestSigner.partApp  +"favs"+ UiHelper.queryMark +suffix;
    }

    public String msgsUrl(){
        return baseUrl + RequestSigner.partApp +"msgs"+ UiHelper.queryMark+suffix;
    }

    public String noConnectionUrl(){
        return baseUrl + RequestSigner.partApp + "v-no-connection" + UiHelper.queryMark + suffix;
    }

    public String usersUrl(){
        return baseUrl + RequestSigner.partApp + "users" + UiHelper.queryMark + suffix;
    }

    public String ticketUrl(){
        return baseUrl + RequestSigner.partApp  +"tiket"+UiHelper.queryMark +suffix;
    }

    public String v1Url(){
        // Differs from the other endpoints by putting AppConfig.ipAddress before "v1".
        return baseUrl + RequestSigner.partApp+ AppConfig.ipAddress +"v1" + UiHelper.queryMark +suffix;
    }
}
