/*
 * OkHttp DNS hook that resolves hosts through a chain of three configurable DNS servers plus the
 * system resolver. When the chain is missing, fails or returns nothing, it falls back to a plain
 * InetAddress lookup. After release drops the chain, every lookup takes the fallback path.
 */
package com.drarelin.market.utils;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dns.DnsManager;
import dns.Resolver;
import dns.resolver.ServerResolver;
import dns.resolver.SystemResolver;

import okhttp3.Dns;

public class MHttpDns implements Dns {

    private static final String TAG = "MHttpDns";

    private DnsManager dnsManager;

    public MHttpDns(Context context) {

        try {
            // Server addresses come from the market.dns.1 to market.dns.3 system properties, with
            // public resolvers as defaults; any failure here leaves dnsManager null.
            Resolver[] resolvers = {
                new ServerResolver(InetAddress.getByName(System.getProperty("market.dns.1", "8.8.8.8"))),
                new ServerResolver(InetAddress.getByName(System.getProperty("market.dns.2", "8.8.4.4"))),
                new ServerResolver(InetAddress.getByName(System.getProperty("market.dns.3", "1.1.1.1"))),
                new SystemResolver(context)};
            dnsManager = new DnsManager(resolvers);

        } catch (Exception e) {
            e.printStackTrace();
            dnsManager = null;
        }
    }

    public void release() {
        dnsManager = null;
    }

    public List<InetAddress> lookup(String hostname) throws UnknownHostException
    {
        // Read once into a local so that a concurrent release cannot null it between the check and
        // the query.
        DnsManager manager = dnsManager;
        if (manager != null) {
            try {
                String ips[] = manager.query(hostname);
                int len = ips == null ? 0 : ips.length;
                if (len > 0) {
                    List<InetAddress> ipAddresses = new ArrayList<>();

                    for (int i=0; i<len; i++) {
                        // Each returned string becomes InetAddress objects that are merged into
                        // one list; an IOException from the query or from this step is logged, and
                        // the lookup falls through to the fallback.
                        List<InetAddress> inetAddresses = Arrays.asList(InetAddress.getAllByName(ips[i]));
                        ipAddresses.addAll(inetAddresses);
                    }
                    if (ipAddresses.size() > 0) {
                        return ipAddresses;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }
        try {
            return Arrays.asList(InetAddress.getAllByName(hostname));
        } catch (NullPointerException e) {
            UnknownHostException e2 = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
            e2.initCause(e);
            throw e2;
        }
    }
}
