// Stand-in for the geo-astro web service: sun and moon from commons-suncalc, and the weather condition
// it was started with. It does not check the auth code.
package geoastro;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.shredzone.commons.suncalc.MoonIllumination;
import org.shredzone.commons.suncalc.SunTimes;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.Locale;

public class GeoAstroServer {

    public static HttpServer start(int port, int condition) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/moonsun", exchange -> answer(exchange, moonSun(exchange.getRequestURI().getQuery())));
        server.createContext("/weather", exchange -> answer(exchange, "{\"condition\":" + condition + "}"));
        server.start();
        return server;
    }

    private static String parameter(String query, String name) {
        return query.replaceAll("(^|.*&)" + name + "=([^&]*).*", "$2");
    }

    private static String moonSun(String query) {
        String zone = parameter(query, "tz");
        SunTimes.Parameters today = SunTimes.compute().timezone(zone).today()
                .at(Double.parseDouble(parameter(query, "lat")), Double.parseDouble(parameter(query, "lon")));
        SunTimes visual = today.twilight(SunTimes.Twilight.VISUAL).execute();
        SunTimes civil = today.twilight(SunTimes.Twilight.CIVIL).execute();
        MoonIllumination moon = MoonIllumination.compute().timezone(zone).now().execute();
        return String.format(Locale.ROOT, "{\"sunriseOffset\":%d,\"sunsetOffset\":%d,\"twilightBeginOffset\":%d,"
                        + "\"twilightEndOffset\":%d,\"sunsetBeginOffset\":%d,\"sunsetEndOffset\":%d,"
                        + "\"moonPhase\":\"%s\",\"moonIlluminatedFraction\":%f}",
                minutes(visual.getRise()), minutes(visual.getSet()), minutes(civil.getRise()), minutes(civil.getSet()),
                minutes(today.twilight(SunTimes.Twilight.GOLDEN_HOUR).execute().getSet()),
                minutes(today.twilight(SunTimes.Twilight.BLUE_HOUR).execute().getSet()),
                moon.getPhase() < 0 ? "waxing" : "waning", moon.getFraction());
    }

    private static int minutes(ZonedDateTime time) {
        return time.getHour() * 60 + time.getMinute();
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
