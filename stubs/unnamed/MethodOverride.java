/*
 * Stand-in for the HTTP client's method override: a method other than GET and POST is sent as POST
 * with the real method in X-HTTP-Method-Override.
 */
package unnamed;

public class MethodOverride implements HttpExecuteInterceptor {
    @Override
    public void intercept(HttpRequest request) {
        if (!request.requestMethod.equals("GET") && !request.requestMethod.equals("POST")) {
            request.headers.put("X-HTTP-Method-Override", request.headers.getAsList(request.requestMethod));
            request.requestMethod = "POST";
        }
    }
}
