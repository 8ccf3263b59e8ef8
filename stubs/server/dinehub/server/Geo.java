// Stand-in for the app's backend, which can't be had here (see README, "Stand-ins"): a replacement
// server on 127.0.0.1 that computes every answer from its own stored data.
package dinehub.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Answers the Google geocoding and directions calls the app makes, from the server's own places
 * (the "places" of the seed). A text matches a place when every word of it is found in the
 * place's address; a point matches the nearest place within a kilometre. Distances are measured
 * on the great circle.
 */
final class Geo {

    private static final double EARTH_RADIUS_M = 6371000;
    private static final double REVERSE_LIMIT_M = 1000;
    private static final Map<String, String> ABBREVIATIONS = new LinkedHashMap<>();

    static {
        String[] pairs = {"st", "street", "ave", "avenue", "av", "avenue", "rd", "road", "dr", "drive", "ln", "lane",
                "blvd", "boulevard", "usa", "us", "unitedstates", "us", "illinois", "il"};
        for (int i = 0; i < pairs.length; i += 2) {
            ABBREVIATIONS.put(pairs[i], pairs[i + 1]);
        }
    }

    private final List<Map<String, String>> places;

    Geo(List<Map<String, String>> places) {
        this.places = places;
    }

    static String formatted(Map<String, String> place) {
        return place.get("streetNumber") + " " + place.get("route") + ", " + place.get("city") + ", "
                + place.get("stateCode") + " " + place.get("zip") + ", " + ("US".equals(place.get("countryCode")) ? "USA" : place.get("country"));
    }

    Map<String, String> find(String text) {
        Set<String> wanted = words(text);
        if (wanted.isEmpty()) {
            return null;
        }
        for (Map<String, String> place : places) {
            Set<String> have = words(formatted(place) + " " + place.get("state") + " " + place.get("country") + " " + place.get("county"));
            if (have.containsAll(wanted)) {
                return place;
            }
        }
        return null;
    }

    /**
     * Only places within 1000 m of the point qualify, and the closest of them wins; beyond that
     * this stub returns null, which leads to ZERO_RESULTS, whereas Google's reverse geocoding is
     * not limited to a fixed radius.
     */
    Map<String, String> nearest(double lat, double lng) {
        Map<String, String> best = null;
        double bestDistance = REVERSE_LIMIT_M;
        for (Map<String, String> place : places) {
            double d = distance(lat, lng, Double.parseDouble(place.get("lat")), Double.parseDouble(place.get("lng")));
            if (d <= bestDistance) {
                best = place;
                bestDistance = d;
            }
        }
        return best;
    }

    static double distance(Map<String, String> a, Map<String, String> b) {
        return distance(Double.parseDouble(a.get("lat")), Double.parseDouble(a.get("lng")),
                Double.parseDouble(b.get("lat")), Double.parseDouble(b.get("lng")));
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }

    private static Set<String> words(String text) {
        Set<String> words = new HashSet<>();
        String joined = text == null ? "" : text.toLowerCase(Locale.US).replace("united states", "unitedstates");
        for (String w : joined.split("[^a-z0-9]+")) {
            if (!w.isEmpty()) {
                words.add(ABBREVIATIONS.getOrDefault(w, w));
            }
        }
        return words;
    }

    /** The geocoding reply: {"status":..., "results":[...]}. latlng is "lat,lng"; address is free text. */
    Map<String, Object> geocode(String address, String latlng) {
        Map<String, String> place = null;
        if (address != null && !address.trim().isEmpty()) {
            place = find(address);
        } else if (latlng != null && latlng.contains(",")) {
            String[] parts = latlng.trim().split(",");
            try {
                place = nearest(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
            } catch (NumberFormatException e) {
                return reply("INVALID_REQUEST", new ArrayList<>());
            }
        } else {
            return reply("INVALID_REQUEST", new ArrayList<>());
        }
        if (place == null) {
            return reply("ZERO_RESULTS", new ArrayList<>());
        }
        // Each result carries only formatted_address, address_components and geometry.location,
        // while Google's geocoding results also include fields such as place_id, types and the
        // geometry's location_type and viewport.
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("formatted_address", formatted(place));
        List<Object> components = new ArrayList<>();
        components.add(component(place.get("streetNumber"), place.get("streetNumber"), "street_number"));
        components.add(component(place.get("route"), place.get("route"), "route"));
        components.add(component(place.get("city"), place.get("city"), "locality", "political"));
        components.add(component(place.get("county"), place.get("county"), "administrative_area_level_2", "political"));
        components.add(component(place.get("state"), place.get("stateCode"), "administrative_area_level_1", "political"));
        components.add(component(place.get("country"), place.get("countryCode"), "country", "political"));
        components.add(component(place.get("zip"), place.get("zip"), "postal_code"));
        result.put("address_components", components);
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("lat", Double.parseDouble(place.get("lat")));
        location.put("lng", Double.parseDouble(place.get("lng")));
        Map<String, Object> geometry = new LinkedHashMap<>();
        geometry.put("location", location);
        result.put("geometry", geometry);
        return reply("OK", new ArrayList<Object>(Arrays.asList(result)));
    }

    /** The directions reply, one route of one leg from origin to destination. */
    Map<String, Object> directions(String origin, String destination) {
        Map<String, String> from = origin == null ? null : find(origin);
        Map<String, String> to = destination == null ? null : find(destination);
        Map<String, Object> reply = new LinkedHashMap<>();
        if (from == null || to == null) {
            reply.put("status", "NOT_FOUND");
            reply.put("routes", new ArrayList<>());
            return reply;
        }
        // This is the great-circle distance between the two stored points, unlike Google's
        // Directions, which measures the route along roads.
        int metres = (int) Math.round(distance(from, to));
        Map<String, Object> distance = new LinkedHashMap<>();
        // The text is always in kilometres to one decimal, so 2345 m gives "2.3 km"; Google by
        // default uses the unit system of the origin's country, which means miles for US places.
        distance.put("text", String.format(Locale.US, "%.1f km", metres / 1000.0));
        distance.put("value", metres);
        // The leg holds only the two addresses and the distance, whereas Google's legs also carry
        // duration, steps and start and end locations.
        Map<String, Object> leg = new LinkedHashMap<>();
        leg.put("start_address", formatted(from));
        leg.put("end_address", formatted(to));
        leg.put("distance", distance);
        Map<String, Object> route = new LinkedHashMap<>();
        route.put("legs", new ArrayList<Object>(Arrays.asList(leg)));
        reply.put("status", "OK");
        reply.put("routes", new ArrayList<Object>(Arrays.asList(route)));
        return reply;
    }

    private static Map<String, Object> component(String longName, String shortName, String... types) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("long_name", longName);
        c.put("short_name", shortName);
        c.put("types", Arrays.asList(types));
        return c;
    }

    private static Map<String, Object> reply(String status, List<Object> results) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("results", results);
        return reply;
    }
}
