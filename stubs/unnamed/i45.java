/*
 * Stand-in for the HTTP client's method override: a method other than GET and POST is sent as POST
 * with the real method in X-HTTP-Method-Override.
 */
package unnamed;

public class i45 implements d55 {
    @Override
    public void a(g55 request) {
        if (!request.j.equals("GET") && !request.j.equals("POST")) {
            request.b.put("X-HTTP-Method-Override", request.b.a((Object) request.j));
            request.j = "POST";
        }
    }
}
