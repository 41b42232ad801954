/*
 * Stand-in for RxHttp's CookieStore (RxHttp is not served): an OkHttp CookieJar that keeps each
 * host's cookies in memory and in one file per host under the given directory.
 */
package rxhttp.wrapper.cookie;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps each host's cookies in memory, loaded once from a file named after the host; saving
 * replaces cookies of the same name and path and rewrites that file, and loading returns only
 * unexpired cookies matching the URL.
 */
public class CookieStore implements CookieJar {

    private final File directory;
    private final Map<String, List<Cookie>> cookies = new HashMap<>();

    public CookieStore(File directory) {
        this.directory = directory;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
        List<Cookie> kept = new ArrayList<>(loadForRequest(url));
        for (Cookie cookie : received) {
            kept.removeIf(old -> old.name().equals(cookie.name()) && old.path().equals(cookie.path()));
            kept.add(cookie);
        }
        cookies.put(url.host(), kept);
        StringBuilder lines = new StringBuilder();
        for (Cookie cookie : kept) {
            lines.append(cookie).append('\n');
        }
        if (directory.exists() || directory.mkdirs()) {
            try {
                Files.write(new File(directory, url.host()).toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the cookies stay in memory
            }
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> known = cookies.get(url.host());
        if (known == null) {
            known = new ArrayList<>();
            File file = new File(directory, url.host());
            try {
                for (String line : file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<String>()) {
                    Cookie cookie = Cookie.parse(url, line);
                    if (cookie != null) {
                        known.add(cookie);
                    }
                }
            } catch (IOException ignored) {
                // no stored cookies
            }
            cookies.put(url.host(), known);
        }
        List<Cookie> live = new ArrayList<>();
        for (Cookie cookie : known) {
            if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                live.add(cookie);
            }
        }
        return live;
    }
}
