/*
 * Maps a digit result to the string codes it matches, gives a fixed numeric value per
 * Zero9ChalType, and parses such codes back into Zero9ChalType. Each code that codes() emits is
 * accepted by getChalType(): for example, 3 gives 3, RED and EVEN, which parse to NUM_3, RED and
 * NUM_0_4.
 */
package com.calviria.abchamp.model.helper;

import com.calviria.abchamp.model.enums.Zero9ChalType;

import java.util.ArrayList;
import java.util.List;

public class Zero9Helper {
    public static List<String> codes(int number) {
        List<String> list = new ArrayList<>();
        list.add(number + "");

        // Zero gets only its own code, with no colour or range code.
        if (number == 0) return list;

        // even numbers are black, odd ones red; "ODD"/"EVEN" stand for the 5-9 / 0-4 ranges
        if (number == 2 || number == 4 || number == 6 || number == 8) list.add("BLACK");
        else list.add("RED");
        // Input is not range-checked, so 12 gives [12, RED, ODD].
        if (number > 4) {
            list.add("ODD");
        } else {
            list.add("EVEN");
        }

        return list;
    }

    public static double getRangVal(Zero9ChalType zero9ChalType) {
        // A null argument throws NullPointerException here. NUM_1, 3, 5, 7 and 9 fall through to
        // 7.5.
        if (zero9ChalType.equals(Zero9ChalType.NUM_0)) return 9.5;
        if (zero9ChalType.equals(Zero9ChalType.NUM_2) ||
                zero9ChalType.equals(Zero9ChalType.NUM_4) ||
                zero9ChalType.equals(Zero9ChalType.NUM_6) ||
                zero9ChalType.equals(Zero9ChalType.NUM_8)) return 8.5;
        if (zero9ChalType.equals(Zero9ChalType.BLACK) ||
                zero9ChalType.equals(Zero9ChalType.RED) ||
                zero9ChalType.equals(Zero9ChalType.NUM_0_4) ||
                zero9ChalType.equals(Zero9ChalType.NUM_5_9)) return 2.0;

        return 7.5;
    }

    public static Zero9ChalType getChalType(String code) {
        if (code == null) return null;
        // The string switch is case-sensitive, so lowercase or unknown codes return null.
        switch (code) {
            case "0":
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
            case "6":
            case "7":
            case "8":
            case "9":
                return Zero9ChalType.valueOf("NUM_" + code);
            case "BLACK":
                return Zero9ChalType.BLACK;
            case "RED":
                return Zero9ChalType.RED;
            case "EVEN":
                return Zero9ChalType.NUM_0_4;
            case "ODD":
                return Zero9ChalType.NUM_5_9;
        }
        return null;
    }
}
