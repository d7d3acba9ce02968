/*
 * Stand-in for Google Play services' SearchableField: the metadata fields a query may test.
 */
package unnamed;

public final class SearchFields {
    public static final MetadataFields.Field<String> title = MetadataFields.title;
    public static final MetadataFields.Field<Boolean> trashed = MetadataFields.trashed;
}
