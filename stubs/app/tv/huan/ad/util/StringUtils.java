package tv.huan.ad.util;

/** Stand-in for the Huan ad SDK's string utilities: MAC legality, brand and model parsing. */
public class StringUtils {
    /** Six hex pairs split by ":" or "-", not all zero. */
    public static boolean isMacLegal(String mac) {
        return mac != null && mac.matches("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}")
                && !mac.matches("[0:-]+");
    }

    /** The brand without surrounding blanks, inner blanks as "_". */
    public static String parseStringBrand(String brand) {
        return brand.trim().replaceAll("\\s+", "_");
    }

    /** The model without surrounding blanks, inner blanks as "_". */
    public static String parseStringModel(String model) {
        return model.trim().replaceAll("\\s+", "_");
    }
}
