package stubserver;

import com.sun.net.httpserver.HttpServer;

/** The platform server's stand-in (helper for issue 4 fills this in). */
public class PlatformApi {
    void register(HttpServer http, String base) {
    }
}
