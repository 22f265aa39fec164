// Stand-in for the unserved DNS library's class that MHttpDns uses.
package dns;

import java.io.IOException;
import java.net.UnknownHostException;

/** Asks resolvers in order; the first non-empty answer wins. */
public final class DnsManager {
    private final Resolver[] resolvers;

    public DnsManager(Resolver[] resolvers) {
        this.resolvers = resolvers;
    }

    public String[] query(String host) throws IOException {
        if (host == null) {
            throw new UnknownHostException("hostname == null");
        }
        // An IP literal (IPv4 dotted quad, or IPv6 with ':') is returned as it is.
        if (host.indexOf(':') >= 0 || host.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return new String[]{host};
        }
        for (Resolver resolver : resolvers) {
            try {
                String[] ips = resolver.resolve(host);
                if (ips != null && ips.length > 0) {
                    return ips;
                }
            } catch (IOException ignored) {
            }
        }
        throw new UnknownHostException(host);
    }
}
