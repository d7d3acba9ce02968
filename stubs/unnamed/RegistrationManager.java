/*
 * Stand-in for the Realtime Database's record of listener registrations (part of the small
 * database replacement in stubs/unnamed): the app records each registration here; nothing reads
 * the record, so none is kept.
 */
package unnamed;

public final class RegistrationManager {
    public static final RegistrationManager INSTANCE = new RegistrationManager();

    private RegistrationManager() {
    }

    public void record(ValueListenerRegistration registration) {
    }
}
