/* Stand-in for RxHttp's CacheMode (RxHttp is not served). Only the mode the app uses. */
package rxhttp.wrapper.cahce;

/**
 * RxHttp's enum has more modes than this one.
 */
public enum CacheMode {
    /** Ask the network first; when the request fails, answer from the cache. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
