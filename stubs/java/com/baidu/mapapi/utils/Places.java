// Stand-in for Baidu's location and place services (no such class in the SDK): the device's position and the places the map knows, read from stubs/baidu/places.json; the location, POI search and geocoder stand-ins ask it.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The data file is the system property {@code baidu.places}, else {@code stubs/baidu/places.json} in
 * the working directory or one of its parents: {@code device} {latitude, longitude} in WGS-84, and
 * {@code places} [{name, city, cityCode, district, street, number, latitude, longitude}] in BD-09.
 */
public final class Places {

    /** A place the map knows. */
    public static final class Place {
        public final String name;
        public final String city;
        public final String cityCode;
        public final String district;
        public final String street;
        public final String number;
        /** BD-09. */
        public final LatLng location;

        Place(JsonObject o) {
            name = o.get("name").getAsString();
            city = o.get("city").getAsString();
            cityCode = o.get("cityCode").getAsString();
            district = o.get("district").getAsString();
            street = o.get("street").getAsString();
            number = o.get("number").getAsString();
            location = new LatLng(o.get("latitude").getAsDouble(), o.get("longitude").getAsDouble());
        }

        /** The address as Baidu writes it: city, district, street and number. */
        public String address() {
            return city + district + street + number;
        }

        /**
         * A keyword finds the place when one holds the other's name, the place's address holds the
         * keyword, or the keyword (an address) lies on the place's street.
         */
        public boolean matches(String keyword) {
            return keyword.contains(name) || name.contains(keyword) || address().contains(keyword) || keyword.contains(street);
        }
    }

    /** How far a reverse lookup looks for the place at a point, in metres. */
    private static final double NEAR_METRES = 500;

    private static JsonObject data;

    private Places() {
    }

    private static synchronized JsonObject data() {
        if (data == null) {
            try (Reader reader = Files.newBufferedReader(file(), StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("Baidu stand-in data not readable: " + e, e);
            }
        }
        return data;
    }

    private static Path file() {
        String property = System.getProperty("baidu.places");
        if (property != null && !property.isEmpty()) return Paths.get(property);
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path candidate = dir.resolve("stubs/baidu/places.json");
            if (Files.isRegularFile(candidate)) return candidate;
        }
        throw new IllegalStateException("stubs/baidu/places.json not found from " + Paths.get("").toAbsolutePath());
    }

    /** Where the device is, in WGS-84 as its GPS reads it. */
    public static LatLng device() {
        JsonObject d = data().getAsJsonObject("device");
        return new LatLng(d.get("latitude").getAsDouble(), d.get("longitude").getAsDouble());
    }

    public static List<Place> all() {
        List<Place> list = new ArrayList<>();
        for (JsonElement e : data().getAsJsonArray("places")) {
            list.add(new Place(e.getAsJsonObject()));
        }
        return list;
    }

    /** The place nearest to a BD-09 point within {@link #NEAR_METRES}, or null. */
    public static Place at(LatLng point) {
        Place nearest = null;
        for (Place p : all()) {
            if (distance(point, p.location) <= NEAR_METRES
                    && (nearest == null || distance(point, p.location) < distance(point, nearest.location))) {
                nearest = p;
            }
        }
        return nearest;
    }

    /** The places within radius metres of a BD-09 point that the keyword finds, nearest first or in the data's order. */
    public static List<Place> near(LatLng point, double radius, String keyword, boolean nearestFirst) {
        List<Place> found = new ArrayList<>();
        for (Place p : all()) {
            if (distance(point, p.location) <= radius && p.matches(keyword)) found.add(p);
        }
        if (nearestFirst) {
            found.sort(Comparator.comparingDouble(p -> distance(point, p.location)));
        }
        return found;
    }

    /** The places of a city ("北京" or "北京市") that the keyword finds, in the data's order. */
    public static List<Place> inCity(String city, String keyword) {
        String name = city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
        List<Place> found = new ArrayList<>();
        for (Place p : all()) {
            if (p.city.startsWith(name) && p.matches(keyword)) found.add(p);
        }
        return found;
    }

    /** A WGS-84 point in a coordinate type of the location SDK: "wgs84", "gcj02" or "bd09ll". */
    public static LatLng convert(LatLng wgs, String coorType) {
        if ("wgs84".equalsIgnoreCase(coorType)) return wgs;
        if ("gcj02".equalsIgnoreCase(coorType)) return CoordinateConverter.wgsToGcj(wgs);
        return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(wgs).convert();
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
