// Stand-in for the unserved DNS library's class that MHttpDns uses.
package q1;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;

import p1.d_2;

/** The system's resolver; the context is not used. */
public final class a_2 implements d_2 {

    public a_2(Context context) {
    }

    @Override
    public String[] a(String host) throws IOException {
        InetAddress[] addresses = InetAddress.getAllByName(host);
        String[] ips = new String[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            ips[i] = addresses[i].getHostAddress();
        }
        return ips;
    }
}
