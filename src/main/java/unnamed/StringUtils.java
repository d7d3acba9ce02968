package unnamed;

import java.io.File;

/** String joins for backup file names and paths. */
public class StringUtils {
    /** Appends both parts to the builder, e.g. "Calc_" + "1.2" + ".apk". */
    public static String joinName(StringBuilder builder, String middle, String end) {
        builder.append(middle);
        builder.append(end);
        return builder.toString();
    }

    /** The folder, the separator and the name, e.g. "/sdcard/AppsBackup" + "/" + "Calc_1.2.apk". */
    public static String joinPath(File folder, StringBuilder builder, String separator, String name) {
        builder.append(folder.getPath());
        builder.append(separator);
        builder.append(name);
        return builder.toString();
    }
}
