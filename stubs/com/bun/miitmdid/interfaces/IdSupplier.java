// Stand-in for the MSA OAID SDK's identifiers (device identifiers).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
