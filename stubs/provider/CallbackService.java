// Part of the provider server stand-in (ProviderServer): the operator callback. The real service
// rings both numbers over the phone network and joins them; this stand-in only plays that through
// for a known account: GET /callback?user&pass&src&dst&type, answered line by line as it goes
// ("STATUS text", "CONNECTED", "HANGUP", or "ERROR text"). The delays come from provider.properties.
package provider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

final class CallbackService implements HttpHandler
{
    private final Properties data;

    CallbackService(Properties data)
    {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        Map<String, String> q = ProviderServer.parse(exchange.getRequestURI().getRawQuery());
        long step = Long.parseLong(data.getProperty("callback.step.ms", "300"));
        long duration = Long.parseLong(data.getProperty("callback.duration.ms", "1000"));
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody())
        {
            String src = q.get("src"), dst = q.get("dst");
            if (data.getProperty("account." + q.get("user")) == null)
            {
                send(out, "ERROR Unknown account", 0);
            }
            else if (src == null || src.isEmpty() || dst == null || dst.isEmpty())
            {
                send(out, "ERROR Both numbers are needed", 0);
            }
            else
            {
                send(out, "STATUS Calling " + src, step);
                send(out, "STATUS Calling " + dst, step);
                send(out, "CONNECTED", duration);
                send(out, "HANGUP", 0);
            }
        }
        catch (IOException | InterruptedException e)
        {
            // the client dropped the request: the callback ends
        }
    }

    private static void send(OutputStream out, String line, long pause) throws IOException, InterruptedException
    {
        out.write((line + "\n").getBytes("UTF-8"));
        out.flush();
        Thread.sleep(pause);
    }
}
