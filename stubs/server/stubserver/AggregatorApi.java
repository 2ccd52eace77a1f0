package stubserver;

import com.sun.net.httpserver.HttpServer;

/** The aggregator server's stand-in (helper for issue 3 fills this in). */
public class AggregatorApi {
    void register(HttpServer http, String base) {
    }
}
