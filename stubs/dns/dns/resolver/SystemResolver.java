// Stand-in for the unserved DNS library's class that MHttpDns uses.
package dns.resolver;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;

import dns.Resolver;

/** The system's resolver; the context is not used. */
public final class SystemResolver implements Resolver {

    public SystemResolver(Context context) {
    }

    @Override
    public String[] resolve(String host) throws IOException {
        InetAddress[] addresses = InetAddress.getAllByName(host);
        String[] ips = new String[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            ips[i] = addresses[i].getHostAddress();
        }
        return ips;
    }
}
