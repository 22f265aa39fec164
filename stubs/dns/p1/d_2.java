// Stand-in for the unserved DNS library's class that MHttpDns uses.
package p1;

import java.io.IOException;

/** Resolves a host name to IP address strings. */
public interface d_2 {
    String[] a(String host) throws IOException;
}
