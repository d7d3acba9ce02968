/* Stand-in for the permission library's callbacks: the permissions of a request granted (a) and denied (b). */
package unnamed;

import java.util.List;

public interface f76 {
    void a(int requestCode, List<String> granted);

    void b(int requestCode, List<String> denied);
}
