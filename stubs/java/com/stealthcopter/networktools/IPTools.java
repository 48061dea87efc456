// Stand-in for networktools' IPTools (com.stealthcopter.networktools), not served by any registry here.
package com.stealthcopter.networktools;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public final class IPTools {

    private IPTools() {
    }

    /**
     * This machine's first IPv4 address that is not a loopback one, read from its network
     * interfaces; null if it has none.
     */
    public static InetAddress getLocalIPv4Address() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address;
                    }
                }
            }
        } catch (SocketException e) {
            return null;
        }
        return null;
    }
}
