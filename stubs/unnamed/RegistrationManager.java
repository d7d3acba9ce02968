/*
 * Stand-in for the Realtime Database's record of listener registrations (part of the small
 * database replacement in stubs/unnamed): keeps every registration made in this process.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class RegistrationManager {
    public static final RegistrationManager INSTANCE = new RegistrationManager();

    private final List<ValueListenerRegistration> registrations = new ArrayList<>();

    private RegistrationManager() {
    }

    public synchronized void record(ValueListenerRegistration registration) {
        registrations.add(registration);
    }
}
