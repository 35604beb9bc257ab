package tracking.sdk.core.event;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the analytics SDK's named event with key/value pairs (see Analytics). */
public class Category {
    private final String name;
    private final Map<String, String> pairs = new LinkedHashMap<>();

    public Category(String name) {
        this.name = name;
    }

    public Category put(String key, String value) {
        pairs.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return name + " " + pairs;
    }
}
