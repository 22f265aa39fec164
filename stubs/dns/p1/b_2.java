// Stand-in for the unserved DNS library's class that MHttpDns uses.
package p1;

import java.io.IOException;
import java.net.UnknownHostException;

/** Asks resolvers in order; the first non-empty answer wins. */
public final class b_2 {
    private final d_2[] resolvers;

    public b_2(d_2[] resolvers) {
        this.resolvers = resolvers;
    }

    public String[] a(String host) throws IOException {
        if (host == null) {
            throw new UnknownHostException("hostname == null");
        }
        // An IP literal (IPv4 dotted quad, or IPv6 with ':') is returned as it is.
        if (host.indexOf(':') >= 0 || host.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return new String[]{host};
        }
        for (d_2 resolver : resolvers) {
            try {
                String[] ips = resolver.a(host);
                if (ips != null && ips.length > 0) {
                    return ips;
                }
            } catch (IOException ignored) {
            }
        }
        throw new UnknownHostException(host);
    }
}
