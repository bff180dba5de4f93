/*
 * Single-method callback that receives a DnsModel.
 */
package net.zalrorix;

public interface DnsLoadListener {
    void onLoad(DnsModel model);
}
