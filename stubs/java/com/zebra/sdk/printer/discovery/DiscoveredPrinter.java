// Stand-in for the Zebra SDK's DiscoveredPrinter: a label printer found on the network, passed
// between screens as a Serializable extra; the app reads its address.
package com.zebra.sdk.printer.discovery;

import java.io.Serializable;

public class DiscoveredPrinter implements Serializable {
    public final String address;

    public DiscoveredPrinter(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return address;
    }
}
