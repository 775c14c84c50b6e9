package com.tornerel.tax.link;

import com.tornerel.tax.report.PendingEvent;
import com.tornerel.tax.crypto.StringCipher;

import java.util.ArrayList;

public class MacroReplacer {

    public static final String macroToken1 = StringCipher.decrypt(new byte[]{}, new byte[]{-41, 11});
    public static final String macroToken2 = StringCipher.decrypt(new byte[]{}, new byte[]{});
    public static final String macroToken3 = StringCipher.decrypt(new byte[]{}, new byte[]{});
    public static final String macroToken4 = StringCipher.decrypt(new byte[]{}, new byte[]{});
    public static final String macroToken5 = StringCipher.decrypt(new byte[]{}, new byte[]{-48, -18});
    public static final String macroToken6 = StringCipher.decrypt(new byte[]{}, new byte[]{});
    public static final String macroToken7 = StringCipher.decrypt(new byte[]{}, new byte[]{});

    public static ArrayList replaceMacros(ArrayList<String> fromArrayLis, PendingEvent item) {

        if (fromArrayLis != null && item != null && fromArrayLis.size() != 0) {
            ArrayList<String> toArrayList = new ArrayList<>();

            for (String from : fromArrayLis) {
                from = from.replace(macroToken1, item.requestId);
                from = from.replace(macroToken2, item.adUnitId);
                from = from.replace(macroToken3, item.adType);
                from = from.replace(macroToken4, item.placement);
                from = from.replace(macroToken5, item.networkName);
                from = from.replace(macroToken6, item.extra);
                from = from.replace(macroToken7, item.timestamp);
                toArrayList.add(from);
            }
            return toArrayList;
        }
        return null;
    }

}
