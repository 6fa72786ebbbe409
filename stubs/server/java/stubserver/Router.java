package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Route table. Patterns are paths with {name} segments and an optional trailing {*} that takes the
 * rest; a leading or doubled "/" in the request doesn't matter. When several routes match, the one
 * with the most literal segments wins. The verb list "*" takes any verb.
 */
final class Router {

    /** A route's work: returns the envelope's data (a map or list), or a {@link Raw} reply. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static final class Route {
        final Set<String> methods;
        final String[] parts;
        final Handler handler;
        final int literals;

        Route(String methods, String pattern, Handler handler) {
            this.methods = new HashSet<>(Arrays.asList(methods.toUpperCase().split(",")));
            this.parts = split(pattern);
            this.handler = handler;
            int n = 0;
            for (String p : parts) {
                if (!p.startsWith("{")) {
                    n++;
                }
            }
            this.literals = n;
        }

        boolean takes(String method) {
            return methods.contains("*") || methods.contains(method);
        }
    }

    /** A match: the route and its variables, or (route == null) whether only the verb was wrong. */
    static final class Match {
        Route route;
        boolean wrongVerb;
    }

    private final List<Route> routes = new ArrayList<>();

    void add(String methods, String pattern, Handler handler) {
        routes.add(new Route(methods, pattern, handler));
    }

    Match match(Req r) {
        String[] segs = split(r.path);
        Match m = new Match();
        Route best = null;
        for (Route route : routes) {
            if (!fits(route, segs)) {
                continue;
            }
            if (!route.takes(r.method)) {
                m.wrongVerb = true;
            } else if (best == null || route.literals > best.literals) {
                best = route;
            }
        }
        if (best != null) {
            bind(best, segs, r);
            m.route = best;
            m.wrongVerb = false;
        }
        return m;
    }

    private static boolean fits(Route route, String[] segs) {
        String[] p = route.parts;
        boolean rest = p.length > 0 && p[p.length - 1].equals("{*}");
        if (rest ? segs.length < p.length : segs.length != p.length) {
            return false;
        }
        int n = rest ? p.length - 1 : p.length;
        for (int i = 0; i < n; i++) {
            if (!p[i].startsWith("{") && !p[i].equals(segs[i])) {
                return false;
            }
        }
        return true;
    }

    private static void bind(Route route, String[] segs, Req r) {
        String[] p = route.parts;
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("{*}")) {
                r.vars.put("*", String.join("/", Arrays.copyOfRange(segs, i, segs.length)));
                break;
            }
            if (p[i].startsWith("{")) {
                r.vars.put(p[i].substring(1, p[i].length() - 1), segs[i]);
            }
        }
    }

    private static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        return out.toArray(new String[0]);
    }
}
