package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Buildings: search by name, nearby by real distance, adding one, a building's page and members;
 * and the stand-in of AMap's POI search (POST /v3/place/text) over the stored places.
 */
final class BuildingRoutes {

    private final Store store;

    private BuildingRoutes(Store store) {
        this.store = store;
    }

    static void register(Router router, Store store) {
        BuildingRoutes b = new BuildingRoutes(store);
        router.add("GET", "buildings/search", b::search);
        router.add("GET", "buildings/search/nearby", b::nearby);
        router.add("*", "buildings/add", b::add);
        router.add("GET", "buildings/{id}", b::building);
        router.add("GET", "buildings/{id}/users", b::members);
        router.add("GET,POST", "v3/place/text", b::poiSearch);
    }

    /** B1: buildings whose name contains name (as an array). */
    private Object search(Req r) {
        r.userOrNull();
        String name = r.param("name").trim().toLowerCase();
        List<Store.Building> found = new ArrayList<>();
        if (!name.isEmpty()) {
            for (Store.Building b : store.buildings.values()) {
                if (b.name.toLowerCase().contains(name)) {
                    found.add(b);
                }
            }
        }
        List<Object> out = new ArrayList<>();
        int size = Json.toInt(r.param("size"), 50);
        for (Store.Building b : Store.page(found, r.page(), size < 1 ? 50 : size)) {
            out.add(Views.building(store, b));
        }
        return out;
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6_371_000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** B2: buildings within r metres (default 500) of lat/lng, nearest first (as an array). */
    private Object nearby(Req r) {
        r.userOrNull();
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(r.param("lat").trim());
            lng = Double.parseDouble(r.param("lng").trim());
        } catch (NumberFormatException e) {
            throw ApiError.bad("缺少位置信息");
        }
        double radius = Json.toInt(r.param("r"), 500);
        List<Object[]> found = new ArrayList<>();
        for (Store.Building b : store.buildings.values()) {
            double d = distance(lat, lng, Double.parseDouble(b.lat), Double.parseDouble(b.lng));
            if (d <= radius) {
                found.add(new Object[]{d, b});
            }
        }
        found.sort((x, y) -> Double.compare((Double) x[0], (Double) y[0]));
        List<Object> out = new ArrayList<>();
        for (Object[] f : found) {
            Map<String, Object> m = Views.building(store, (Store.Building) f[1]);
            m.put("distance", (int) Math.round((Double) f[0]));
            out.add(m);
        }
        return out;
    }

    /**
     * B3: buildingTitle, buildingAddress, longitude, latitude → a new building (or the one of that
     * name), which the caller joins as its first member.
     */
    private Object add(Req r) {
        Store.User u = r.user();
        JsonObject b = r.json();
        String name = Json.str(b, "buildingTitle").trim();
        String address = Json.str(b, "buildingAddress").trim();
        if (name.isEmpty()) {
            throw ApiError.bad("楼宇名称不能为空");
        }
        if (address.isEmpty()) {
            throw ApiError.bad("楼宇地址不能为空");
        }
        Store.Building building = null;
        for (Store.Building x : store.buildings.values()) {
            if (x.name.equals(name)) {
                building = x;
            }
        }
        if (building == null) {
            building = new Store.Building();
            building.id = store.newBuildingId();
            building.name = name;
            building.address = address;
            building.lat = Json.str(b, "latitude").trim();
            building.lng = Json.str(b, "longitude").trim();
            try {
                Double.parseDouble(building.lat);
                Double.parseDouble(building.lng);
            } catch (NumberFormatException e) {
                throw ApiError.bad("楼宇位置不正确");
            }
            building.creatorId = u.id;
            building.createdAt = Store.now();
            store.buildings.put(building.id, building);
        }
        if (!building.id.equals(u.buildingId)) {
            u.buildingId = building.id;
            u.buildingJoinedAt = Store.now();
        }
        return Views.building(store, building);
    }

    /** Members of a building, last joined first. */
    private List<Store.User> membersOf(Store.Building b) {
        List<Store.User> out = new ArrayList<>();
        for (Store.User u : store.users.values()) {
            if (b.id.equals(u.buildingId)) {
                out.add(u);
            }
        }
        out.sort((x, y) -> Long.compare(y.buildingJoinedAt, x.buildingJoinedAt));
        return out;
    }

    /** The path's building; "null" = the caller's. */
    private Store.Building pathBuilding(Req r) {
        String id = r.var("id");
        if (id.isEmpty()) {
            id = r.user().buildingId;
            if (id.isEmpty()) {
                throw ApiError.notFound("你还没有加入楼宇");
            }
        } else {
            r.userOrNull();
        }
        Store.Building b = store.buildings.get(id);
        if (b == null) {
            throw ApiError.notFound("楼宇不存在");
        }
        return b;
    }

    /** B4: the building ("null" = the caller's), its first members, their count. */
    private Object building(Req r) {
        Store.Building b = pathBuilding(r);
        List<Store.User> members = membersOf(b);
        List<Object> first = new ArrayList<>();
        for (Store.User u : members.subList(0, Math.min(3, members.size()))) {
            first.add(Views.user(r, store, u));
        }
        Map<String, Object> m = Views.building(store, b);
        m.put("joinList", first);
        m.put("hasMoreJoinUser", members.size() > 3);
        m.put("count", members.size());
        return m;
    }

    /** B5: the members, paged (as an array). */
    private Object members(Req r) {
        Store.Building b = pathBuilding(r);
        List<Object> out = new ArrayList<>();
        for (Store.User u : Store.page(membersOf(b), r.page(), r.size())) {
            out.add(Views.userRow(r, store, u, ""));
        }
        return out;
    }

    // ---------------------------------------------------------------- AMap POI search stand-in

    private static String adcode(String adname) {
        switch (adname) {
            case "黄浦区":
                return "310101";
            case "徐汇区":
                return "310104";
            case "静安区":
                return "310106";
            case "浦东新区":
                return "310115";
            default:
                return "310100";
        }
    }

    /**
     * AMap REST place/text over the stored places: keywords in the name or address, types (joined
     * by "|") in the type, city Shanghai; offset per page, page from 1.
     */
    private Object poiSearch(Req r) {
        // No key parameter is read or checked here, whereas AMap's web service rejects a request
        // without one.
        Map<String, String> f = r.form();
        String keywords = f.getOrDefault("keywords", "").trim().toLowerCase();
        String types = f.getOrDefault("types", "").trim();
        String city = f.getOrDefault("city", "").trim();
        int offset = Json.toInt(f.getOrDefault("offset", "20"), 20);
        int page = Math.max(1, Json.toInt(f.getOrDefault("page", "1"), 1));
        if (offset < 1) {
            offset = 20;
        }
        // A city outside Shanghai leaves inCity false and the result empty here, while AMap would
        // search that city.
        boolean inCity = city.isEmpty() || city.contains("上海") || "021".equals(city) || city.startsWith("3100") || city.startsWith("3101");
        List<Store.Place> found = new ArrayList<>();
        for (Store.Place p : store.places) {
            boolean word = keywords.isEmpty() || p.name.toLowerCase().contains(keywords) || p.address.toLowerCase().contains(keywords);
            // A types value made only of digits and | matches every place here, while AMap filters
            // by those type codes.
            boolean type = types.isEmpty() || types.matches("[0-9|]+");
            for (String t : types.split("\\|")) {
                type |= !t.isEmpty() && p.type.contains(t);
            }
            if (inCity && word && type && !(keywords.isEmpty() && types.isEmpty())) {
                found.add(p);
            }
        }
        List<Object> pois = new ArrayList<>();
        for (Store.Place p : Store.page(found, page, offset)) {
            // typecode and the province and city fields are the same fixed values for every place
            // here, while AMap gives each POI its own.
            pois.add(Json.map("id", p.id, "parent", "", "name", p.name, "type", p.type, "typecode", "120201",
                    "biz_type", "", "address", p.address, "location", p.lng + "," + p.lat, "tel", "",
                    "distance", "", "pname", "上海市", "pcode", "310000", "cityname", "上海市", "citycode", "021",
                    "adname", p.adname, "adcode", adcode(p.adname), "business_area", "", "postcode", "",
                    "website", "", "email", ""));
        }
        return Raw.json(200, Json.map("status", "1", "count", String.valueOf(found.size()), "info", "OK",
                "infocode", "10000", "suggestion", Json.map("keywords", new ArrayList<>(), "cities", new ArrayList<>()),
                "pois", pois));
    }
}
