/*
 * Stand-in for Google Play services' MetadataBundle: the metadata values of a Drive file, by field.
 */
package com.google.android.gms.drive.metadata.internal;

import java.util.HashMap;
import java.util.Map;

import unnamed.MetadataFields;

public class MetadataBundle {
    private final Map<MetadataFields.Field<?>, Object> values = new HashMap<>();

    /** A new, empty bundle. */
    public static MetadataBundle newBundle() {
        return new MetadataBundle();
    }

    /** Sets a value. */
    public <T> void put(MetadataFields.Field<T> field, T value) {
        values.put(field, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(MetadataFields.Field<T> field) {
        return (T) values.get(field);
    }
}
