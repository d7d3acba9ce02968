/* Stand-in for the HTTP client's logged content: writes the content and logs its first bytes. */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

public class p75 implements v75 {
    private final v75 content;
    private final Logger logger;
    private final Level level;
    private final int limit;

    public p75(v75 content, Logger logger, Level level, int limit) {
        this.content = content;
        this.logger = logger;
        this.level = level;
        this.limit = limit;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        content.writeTo(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                out.write(b);
                if (logged.size() < limit) {
                    logged.write(b);
                }
            }
        });
        if (logged.size() > 0) {
            logger.log(level, logged.toString(StandardCharsets.UTF_8.name()));
        }
    }
}
