// Stand-in for Bukkit's FileConfiguration (not on Maven Central): a YAML tree read by dotted path.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileConfiguration {

    private final Map<?, ?> root;
    private FileConfiguration defaults;

    FileConfiguration(Map<?, ?> root) {
        this.root = root == null ? new LinkedHashMap<>() : root;
    }

    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    private List<?> getList(String path) {
        Object value = get(path);
        return value instanceof List ? (List<?>) value : new ArrayList<>();
    }

    /** The section under a path, or null where none is. */
    public FileConfiguration getConfigurationSection(String path) {
        Object value = get(path);
        // The returned section has no defaults of its own, unlike a Bukkit section, which reads
        // its missing keys from the matching default section.
        return value instanceof Map ? new FileConfiguration((Map<?, ?>) value) : null;
    }

    /** The section's keys; deep also gives the keys below them, as dotted paths. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        root.forEach((key, value) -> {
            keys.add(key.toString());
            if (deep && value instanceof Map) {
                for (String below : new FileConfiguration((Map<?, ?>) value).getKeys(true)) {
                    keys.add(key + "." + below);
                }
            }
        });
        return keys;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        for (Object value : getList(path)) {
            list.add(value.toString());
        }
        return list;
    }

    public double getDouble(String path) {
        Object value = get(path);
        // Only numbers count here; Bukkit also parses a numeric string, which gives 0 here.
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public List<Double> getDoubleList(String path) {
        List<Double> list = new ArrayList<>();
        for (Object value : getList(path)) {
            if (value instanceof Number) {
                list.add(((Number) value).doubleValue());
            }
        }
        return list;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    /** Values read where this configuration has none. */
    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }
}
