package unnamed;

import androidx.core.content.FileProvider;

/**
 * androidx's FileProvider for the install intents' authority ("...fileprovider"). In core 1.0.x one
 * provider class reads its paths by one declared authority, so the share and email authority
 * ("...provider") keeps FileProvider itself and this one takes the second.
 */
public class InstallFileProvider extends FileProvider {
}
