// Stand-in for the unserved DNS library's class that MHttpDns uses.
package dns;

import java.io.IOException;

/** Resolves a host name to IP address strings. */
public interface Resolver {
    String[] resolve(String host) throws IOException;
}
