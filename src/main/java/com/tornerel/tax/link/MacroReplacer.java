/*
 * Replaces placeholder tokens in a list of strings with fields of a PendingEvent. The result is a
 * new list, and the input list is not changed.
 */
package com.tornerel.tax.link;

import com.tornerel.tax.report.PendingEvent;
import com.tornerel.tax.crypto.StringCipher;

import java.util.ArrayList;

public class MacroReplacer {

    public static final String requestIdMacro = StringCipher.decrypt(new byte[]{}, new byte[]{-41, 11});
    public static final String adUnitIdMacro = StringCipher.decrypt(new byte[]{}, new byte[]{});
    public static final String adTypeMacro = StringCipher.decrypt(new byte[]{}, new byte[]{});
    public static final String placementMacro = StringCipher.decrypt(new byte[]{}, new byte[]{});
    public static final String networkNameMacro = StringCipher.decrypt(new byte[]{}, new byte[]{-48, -18});
    public static final String extraMacro = StringCipher.decrypt(new byte[]{}, new byte[]{});
    public static final String timestampMacro = StringCipher.decrypt(new byte[]{}, new byte[]{});

    /**
     * A null or empty list, or a null item, returns null rather than an empty list. Each string
     * goes through the seven replacements in fixed order, each replacing every literal occurrence.
     * A value inserted by an earlier step can be rewritten by a later one if it contains that
     * token. A null field on the item makes String.replace throw.
     */
    public static ArrayList<String> replaceMacros(ArrayList<String> fromArrayList, PendingEvent item) {

        if (fromArrayList != null && item != null && fromArrayList.size() != 0) {
            ArrayList<String> toArrayList = new ArrayList<>();

            for (String from : fromArrayList) {
                from = from.replace(requestIdMacro, item.requestId);
                from = from.replace(adUnitIdMacro, item.adUnitId);
                from = from.replace(adTypeMacro, item.adType);
                from = from.replace(placementMacro, item.placement);
                from = from.replace(networkNameMacro, item.networkName);
                from = from.replace(extraMacro, item.extra);
                from = from.replace(timestampMacro, item.timestamp);
                toArrayList.add(from);
            }
            return toArrayList;
        }
        return null;
    }

}
