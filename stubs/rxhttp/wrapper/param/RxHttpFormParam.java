/*
 * Stand-in for RxHttp's RxHttpFormParam (RxHttp is not served): a form POST through OkHttp, run on
 * RxJava's io scheduler, whose JSON answer Gson parses into the asked class. With the cache mode
 * set, a failed request answers from the cache. Called members only.
 */
package rxhttp.wrapper.param;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;

/**
 * Sends the added parameters, in insertion order, as a form POST when the Observable is
 * subscribed; each successful body goes to writeCache, and a failure falls back to the cache only
 * in REQUEST_NETWORK_FAILED_READ_CACHE mode.
 */
public class RxHttpFormParam {

    private final String url;
    private final Map<String, Object> params = new LinkedHashMap<>();

    RxHttpFormParam(String url) {
        this.url = url;
    }

    public RxHttpFormParam add(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.fromCallable(() -> new Gson().fromJson(execute(), type))
                .subscribeOn(Schedulers.io());
    }

    private String execute() throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue() == null ? "" : String.valueOf(param.getValue()));
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        try (Response response = RxHttp.getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            String body = response.body().string();
            if (RxHttp.isDebug()) {
                Log.d("RxHttp", url + " " + params + " -> " + body);
            }
            RxHttpPlugins.writeCache(url, params, body);
            return body;
        } catch (IOException e) {
            String cached = RxHttpPlugins.getCacheMode() == CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
                    ? RxHttpPlugins.readCache(url, params) : null;
            if (cached == null) {
                throw e;
            }
            return cached;
        }
    }
}
