// Stand-in for the unserved DNS library's class that MHttpDns uses.
package dns.resolver;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

import dns.Resolver;

/** Asks the DNS server at an address (port 53) for A records. */
public final class ServerResolver implements Resolver {
    private final SimpleResolver resolver;

    public ServerResolver(InetAddress server) {
        resolver = new SimpleResolver(server);
        resolver.setTimeout(Duration.ofMillis(500));
    }

    @Override
    public String[] resolve(String host) throws IOException {
        Message query = Message.newQuery(Record.newRecord(Name.fromString(host, Name.root), Type.A, DClass.IN));
        List<String> ips = new ArrayList<>();
        for (Record record : resolver.send(query).getSection(Section.ANSWER)) {
            if (record instanceof ARecord) {
                ips.add(((ARecord) record).getAddress().getHostAddress());
            }
        }
        return ips.toArray(new String[0]);
    }
}
