package com.calviria.abchamp.app.action.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * JSON through one Jackson mapper that ignores unknown fields, number and date texts, and the
 * lists of bet steps.
 */
public class ObjectHelper {

    /**
     * Unknown fields in the server's JSON are skipped instead of failing the read.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static ObjectMapper objectMapper() {
        return OBJECT_MAPPER;
    }

    // null when the text is null or not JSON of that class.
    public static <T> T toObject(String json, Class<T> clazz) {
        try {
            return OBJECT_MAPPER.readValue(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    // From an already parsed value (a Map of a socket payload) to the class; null when it does
    // not fit.
    public static <T> T convertValue(Object from, Class<T> clazz) {
        try {
            return OBJECT_MAPPER.convertValue(from, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJsonStr(Object object) {
        try {
            return OBJECT_MAPPER.writeValueAsString(object);
        } catch (Exception e) {
            // null when the object cannot be written.
            return null;
        }
    }

    public static <T> T notNullObject(T value, T otherwise) {
        return value != null ? value : otherwise;
    }

    // The full amount, shortened only from one crore: 2500000 -> "2500000", 25000000 -> "2.5Cr".
    public static String toHumanCR(Number amount) {
        return toHuman(amount, new long[]{10000000L}, new String[]{"Cr"});
    }

    // Crore, lakh and thousand: 2500 -> "2.5K", 250000 -> "2.5L", 25000000 -> "2.5Cr".
    public static String toHumanCLK(Number amount) {
        return toHuman(amount, new long[]{10000000L, 100000L, 1000L}, new String[]{"Cr", "L", "K"});
    }

    // Thousand and million: 2500 -> "2.5K", 2500000 -> "2.5M".
    public static String toHumanKM(Number amount) {
        return toHuman(amount, new long[]{1000000L, 1000L}, new String[]{"M", "K"});
    }

    // A null amount reads as 0.
    private static String toHuman(Number amount, long[] units, String[] names) {
        // longValue drops any fraction: 999.9 shows as "999".
        long value = amount == null ? 0 : amount.longValue();
        for (int i = 0; i < units.length; i++) {
            // Units are tried from the largest down. Math.abs lets negatives shorten too: -2500 ->
            // "-2.5K".
            if (Math.abs(value) >= units[i]) {
                // Up to two decimals, trailing zeros dropped: 1234567 with the unit 1000000 ->
                // "1.23M".
                return new DecimalFormat("0.##").format((double) value / units[i]) + names[i];
            }
        }
        return String.valueOf(value);
    }

    public static double round(double value, int places) {
        // valueOf goes through the double's shortest text, so round(2.675, 2) gives 2.68.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static String getDateAsString(Date date) {
        return getDateAsString(date, "yyyy-MM-dd");
    }

    public static String getDateAsString(Date date, String pattern) {
        // A new SimpleDateFormat on every call, because one instance must not be shared across
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    // Display text of a GameType name: "ANDER_BAHAR_MAX" -> "Ander Bahar Max".
    public static String gameDis(String gameType) {
        StringBuilder text = new StringBuilder();
        // Locale.ROOT keeps the lowercasing the same whatever the device's language.
        for (String word : gameType.toLowerCase(Locale.ROOT).split("_")) {
            text.append(text.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return text.toString();
    }

    // start, start + step, ... up to end: rangList(20, 100, 20) -> [20, 40, 60, 80, 100].
    public static List<Long> rangList(long start, long end, long step) {
        List<Long> list = new ArrayList<>();
        // Empty when start is above end. The last step is kept only when it stays at or below end:
        // (20, 90, 20) -> [20, 40, 60, 80].
        for (long amount = start; amount <= end; amount += step) {
            list.add(amount);
        }
        return list;
    }

    // The steps of rangList that the balance covers.
    public static List<Long> entryList(long start, long end, long balance, long step) {
        // entryList(20, 100, 70, 20) -> [20, 40, 60].
        return rangList(start, Math.min(end, balance), step);
    }

    // Bet steps of one side: multiples of the minimum bet up to the side's remaining cap and the
    // balance; empty when the minimum bet is not covered.
    public static List<Long> andarBaharChalRang(long minBet, long sideCap, long balance) {
        // andarBaharChalRang(50, 300, 180) -> [50, 100, 150].
        return rangList(minBet, Math.min(sideCap, balance), minBet);
    }
}
