/*
 * Stand-in for RxHttp's RxHttpPlugins (RxHttp is not served): the response cache settings, and the
 * cache itself, one file per request key under the cache directory. Called members only.
 */
package rxhttp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okio.ByteString;
import rxhttp.wrapper.cahce.CacheMode;

public final class RxHttpPlugins {

    private static File cacheDir;
    private static long maxSize;
    private static CacheMode cacheMode;
    private static List<String> excludeKeys = Arrays.asList();

    public static void setCache(File directory, long maxSize, CacheMode cacheMode) {
        RxHttpPlugins.cacheDir = directory;
        RxHttpPlugins.maxSize = maxSize;
        RxHttpPlugins.cacheMode = cacheMode;
    }

    public static void setExcludeCacheKeys(String... keys) {
        excludeKeys = Arrays.asList(keys);
    }

    public static CacheMode getCacheMode() {
        return cacheMode;
    }

    private static File cacheFile(String url, Map<String, Object> params) {
        Map<String, Object> kept = new TreeMap<>(params);
        kept.keySet().removeAll(excludeKeys);
        return new File(cacheDir, ByteString.encodeUtf8(url + kept).md5().hex());
    }

    /** The cached body of this request, or null when there is none. */
    public static String readCache(String url, Map<String, Object> params) {
        File file = cacheDir == null ? null : cacheFile(url, params);
        try {
            return file != null && file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Keeps the body, then drops the oldest entries while the cache is over its size. */
    public static synchronized void writeCache(String url, Map<String, Object> params, String body) {
        if (cacheDir == null || (!cacheDir.exists() && !cacheDir.mkdirs())) {
            return;
        }
        try {
            Files.write(cacheFile(url, params).toPath(), body.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return;
        }
        File[] files = cacheDir.listFiles();
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        // Oldest writes go first, and reading doesn't refresh an entry as an LRU cache would; a
        // body that alone is over maxSize is deleted too.
        for (int i = 0; total > maxSize && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
