// Stand-in for the MSA OAID SDK's listener (device identifiers).
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier idSupplier);
}
