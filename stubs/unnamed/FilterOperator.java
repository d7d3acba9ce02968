/*
 * Stand-in for Google Play services' Drive filter Operator.
 */
package unnamed;

public enum FilterOperator {
    AND
}
