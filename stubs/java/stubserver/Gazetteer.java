// Stand-in for the Google Geocoding data behind the app's weather/geocode proxy (unreachable from these
// machines): a few dozen world cities read from the classpath file stubserver/gazetteer.tsv.
package stubserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Gazetteer {
    static final class Place {
        final String name, region, country, code;
        final double lat, lng;

        Place(String[] f) {
            name = f[0];
            region = f[1];
            country = f[2];
            code = f[3];
            lat = Double.parseDouble(f[4]);
            lng = Double.parseDouble(f[5]);
        }

        String formatted() {
            return name + ", " + region + ", " + country;
        }
    }

    static final List<Place> PLACES = load();

    private static List<Place> load() {
        List<Place> list = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Gazetteer.class.getResourceAsStream("gazetteer.tsv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                list.add(new Place(line.split("\t")));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read stubserver/gazetteer.tsv", e);
        }
        return list;
    }

    /** Places whose "City, Region, Country" contains every word of the text (case-insensitive). */
    static List<Place> search(String text) {
        List<Place> found = new ArrayList<>();
        // Matching is plain substring with no ranking, in gazetteer order, while the Geocoding
        // service matches loosely and orders results by relevance.
        String[] words = text.toLowerCase(Locale.ROOT).trim().split("[,\\s]+");
        if (words[0].isEmpty()) return found;
        for (Place p : PLACES) {
            String name = p.formatted().toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) all &= name.contains(w);
            if (all) found.add(p);
        }
        return found;
    }

    /**
     * A reverse lookup always snaps to the closest listed city, however far away, and gives a
     * single result; the Geocoding service names the address at the point itself.
     */
    static Place nearest(double lat, double lng) {
        Place best = null;
        double bestD = Double.MAX_VALUE;
        for (Place p : PLACES) {
            double dx = ((p.lng - lng + 540) % 360 - 180) * Math.cos(Math.toRadians((p.lat + lat) / 2));
            double dy = p.lat - lat;
            double d = dx * dx + dy * dy;
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    static Place byName(String name) {
        for (Place p : PLACES) {
            if (p.name.equalsIgnoreCase(name)) return p;
        }
        return null;
    }
}
