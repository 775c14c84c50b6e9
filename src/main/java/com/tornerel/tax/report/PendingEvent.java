/*
 * Plain holder for the fields of one ad event. toString joins them with fixed labels in this
 * order: requestId, adUnitId, adType, placement, networkName, extra, timestamp.
 */
package com.tornerel.tax.report;

import com.tornerel.tax.StringCipher;

public class PendingEvent {
    public String requestId;
    public String adUnitId;
    public String adType;
    public String placement;
    public String extra;
    public String timestamp;
    public String networkName;

    @Override
    public String toString() {
        // networkName comes before extra here, which differs from the order the fields are
        // declared in.
        return StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + this.requestId + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + this.adUnitId + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + this.adType + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + this.placement + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + this.networkName + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + this.extra + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-57, -2}) + this.timestamp;
    }
}
