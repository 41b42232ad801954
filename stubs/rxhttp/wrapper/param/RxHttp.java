/*
 * Stand-in for RxHttp's generated RxHttp class (RxHttp is not served). As the generated class does
 * with the app's default domain, a relative path is resolved against the app's server address
 * setting, AppConfig.SERVER_URL. Called members only.
 */
package rxhttp.wrapper.param;

import com.caltador.document.signature.config.AppConfig;

import okhttp3.OkHttpClient;

public class RxHttp {

    private static OkHttpClient okHttpClient = new OkHttpClient();
    private static boolean debug;

    public static void init(OkHttpClient client) {
        okHttpClient = client;
    }

    /**
     * segmentPrint is ignored here, while RxHttp splits long logs with it.
     */
    public static void setDebug(boolean debug, boolean segmentPrint) {
        RxHttp.debug = debug;
    }

    static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    static boolean isDebug() {
        return debug;
    }

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(AppConfig.SERVER_URL + url);
    }
}
