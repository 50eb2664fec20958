// Part of the provider server stand-in (ProviderServer): the rate check, answered from the rate table
// in provider.properties (rate.<prefix>=<name>;<price per minute>) by the longest prefix of the
// number. Answer lines: prefix, name, price; 404 when no prefix matches.
package provider;

import java.util.Map;
import java.util.Properties;

final class Rates
{
    private Rates()
    {
    }

    static String answer(Map<String, String> query, Properties data)
    {
        String number = query.get("number");
        if (number == null)
        {
            return null;
        }
        number = number.replaceAll("[^0-9]", "");
        for (int len = number.length(); len > 0; len--)
        {
            String rate = data.getProperty("rate." + number.substring(0, len));
            if (rate != null)
            {
                int sep = rate.lastIndexOf(';');
                return number.substring(0, len) + "\n" + rate.substring(0, sep) + "\n" + rate.substring(sep + 1);
            }
        }
        return null;
    }
}
