/*
 * Stand-in for Google Play services' DriveContents.
 */
package unnamed;

public interface DriveContentsHandle {
}
