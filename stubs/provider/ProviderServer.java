// Stand-in for the provider's HTTP server, which can't be had here: the licence (activation)
// server, which always refuses (activation and call-through numbers), and the account state, answered from
// provider.properties; the rate check (Rates) and the operator callback (CallbackService). Loopback only, ephemeral port. Wire format: GET /<path>?user=..&name=value..,
// answered 200 text/plain (lines), or 404 when there is no answer.
package provider;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public final class ProviderServer
{
    public interface Answer
    {
        /** The reply body for the query, or null for 404. */
        String answer(Map<String, String> query, Properties data);
    }

    static final Map<String, Answer> ANSWERS = new LinkedHashMap<String, Answer>();

    static
    {
        // One line a request: path, answer.
        ANSWERS.put("activate", (q, d) -> "refused");
        ANSWERS.put("account", (q, d) -> d.getProperty("account." + q.get("user")));
        // The call-through numbers come from the licence server too: refused.
        ANSWERS.put("callthru", (q, d) -> null);
        ANSWERS.put("rate", Rates::answer);
    }

    public static final File DATA = new File("stubs/provider/provider.properties");

    private final HttpServer server;
    private final Properties data = new Properties();

    public ProviderServer(File dataFile) throws IOException
    {
        try (InputStream in = new FileInputStream(dataFile))
        {
            data.load(in);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (Map.Entry<String, Answer> e : ANSWERS.entrySet())
        {
            final Answer answer = e.getValue();
            server.createContext("/" + e.getKey(), exchange -> {
                String body = answer.answer(parse(exchange.getRequestURI().getRawQuery()), data);
                byte[] bytes = body == null ? new byte[0] : (body + "\n").getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                try (OutputStream out = exchange.getResponseBody())
                {
                    out.write(bytes);
                }
            });
        }
        server.createContext("/callback", new CallbackService(data));
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public static ProviderServer start() throws IOException
    {
        return new ProviderServer(DATA);
    }

    /** The base URL to put into the setting settings_key_provider_url. */
    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    static Map<String, String> parse(String query) throws IOException
    {
        Map<String, String> map = new HashMap<String, String>();
        if (query != null)
        {
            for (String pair : query.split("&"))
            {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
