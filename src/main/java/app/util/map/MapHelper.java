/*
 * Static helpers for Map implementations: equality by entry sets, a "{key=value, ...}" string
 * form, and Guava Functions that pick the key or the value of an entry. The key and value
 * functions are the two constants of a private enum, so each call returns one shared, stateless
 * instance. The class is abstract and all its members are static, so it is used without an
 * instance.
 */
package app.util.map;

import java.util.Map;
import java.util.Map.Entry;

import com.google.common.base.Function;

public abstract class MapHelper {

    /**
     * Compares a map with another object by their entry sets, independent of the map implementation.
     */
    static boolean mapEquals(Map<?, ?> thisMap, Object that) {
        if (thisMap == that) {
            return true;
        }
        if (that instanceof Map) {
            Map<?, ?> thatMap = (Map<?, ?>) that;
            return thisMap.entrySet().equals(thatMap.entrySet());
        }
        return false;
    }

    static Function<Entry<?, ?>, ?> keyFunction() {
        return EntryFunction.KEY;
    }

    static String mapToString(Map<?, ?> map) {
        // The builder comes from Strings.builderWithCapacity, sized from the entry count.
        StringBuilder sb = Strings.builderWithCapacity(map.size());
        sb.append('{');
        // first suppresses the separator before the first entry, so a map prints as {a=1, b=2} and
        // an empty map as {}; entries follow the map's own iteration order.
        boolean first = true;
        for (Entry<?, ?> entry : map.entrySet()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.append('}').toString();
    }

    static Function<Entry<?, ?>, ?> valueFunction() {
        return EntryFunction.VALUE;
    }

    private enum EntryFunction implements Function<Entry<?, ?>, Object> {
        KEY {
            @Override
            public Object apply(Entry<?, ?> entry) {
                return entry.getKey();
            }
        },
        VALUE {
            @Override
            public Object apply(Entry<?, ?> entry) {
                return entry.getValue();
            }
        };
    }
}
