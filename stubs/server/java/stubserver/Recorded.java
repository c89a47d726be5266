package stubserver;

import java.util.List;
import java.util.Map;

/** One request the server received, as a test sees it. */
public final class Recorded {
    public final String method;
    /** Path without the leading slash, e.g. "api/loginUser". */
    public final String path;
    /** Raw query string, or "" when none. */
    public final String query;
    /** The Host header the client sent. */
    public final String host;
    /** Header names in lower case. */
    public final Map<String, List<String>> headers;
    /** Body as UTF-8 text ("" when none). */
    public final String body;

    Recorded(String method, String path, String query, String host, Map<String, List<String>> headers, String body) {
        this.method = method;
        this.path = path;
        this.query = query;
        this.host = host;
        this.headers = headers;
        this.body = body;
    }

    /** First value of a header, or null. */
    public String header(String name) {
        List<String> v = headers.get(name.toLowerCase());
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    @Override
    public String toString() {
        return method + " /" + path + (query.isEmpty() ? "" : "?" + query);
    }
}
