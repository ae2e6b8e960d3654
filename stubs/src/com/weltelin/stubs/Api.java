// Stands in for the store's API server (not the real one): one endpoint of the stub server.
package com.weltelin.stubs;

import java.util.Map;

/** One endpoint: gets the request's parameters (query string and body), returns the response body (JSON text). */
public interface Api {
    String handle(Map<String, String> params) throws Exception;
}
