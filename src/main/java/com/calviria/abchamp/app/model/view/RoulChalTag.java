/*
 * Parses a semicolon-separated tag string, paired with a resource id, into a key, a multiplier, an
 * optional number, a colour and the list of numbers from 1 to 36 that the tag covers. A tag with
 * val replaces the key with rNumber plus that number and covers just that number. Otherwise known
 * keys such as rTwelve1 or rColorRed map to fixed number lists. All values are set once in the
 * constructor and exposed only through getters.
 */
package com.calviria.abchamp.app.model.view;

import com.calviria.abchamp.app.model.enums.RoulColorType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoulChalTag {
    private RoulColorType color;
    private String key;
    private int resId;
    private Integer number;
    private int multi;
    private String rangValue;
    private List<Integer> rang = new ArrayList<>();

    public RoulChalTag(int resourceId, String tag) {
        // A null tag fails at once, with the resource id in the message, instead of failing later
        // on split.
        if (tag == null) throw new RuntimeException("Invalid resource " + resourceId);
        resId = resourceId;
        // Tag holds name=value pairs separated by ';'
        for (String s : tag.split(";")) {
            // Each segment needs an '=' with text after it. A segment such as "key" or "key="
            // splits into one element, and reading index 1 throws ArrayIndexOutOfBoundsException
            // out of the constructor.
            String key = s.split("=")[0];
            String value = s.split("=")[1];
            // Names other than the five below are skipped silently; a repeated name keeps its last
            // value.
            switch (key) {
                case "key": {
                    this.key = value;
                    break;
                }
                case "mul": {
                    // A non-numeric mul or val throws NumberFormatException out of the
                    // constructor.
                    multi = Integer.parseInt(value);
                    break;
                }
                case "val": {
                    number = Integer.parseInt(value);
                    break;
                }
                case "color": {
                    // Any colour text other than exactly red, including Red, becomes BLACK.
                    color = value.equals("red") ? RoulColorType.RED : RoulColorType.BLACK;
                    break;
                }
                case "rang": {
                    rangValue = value;
                    break;
                }
            }
        }

        // A val pair overrides any key pair. For example, val=17 gives key rNumber17 and rang
        // [17]; since rNumber17 matches no case below, the list stays as [17].
        if (number != null) {
            key = "rNumber" + number;
            rang.add(number);
        }

        // With neither key nor val, rang stays the empty ArrayList. An unlisted key also leaves
        // rang as built so far.
        if (key != null) {
            // Lists from Arrays.asList are fixed-size, so for these keys callers must not add to
            // or remove from getRang's result, unlike the ArrayList used for the other keys.
            if (key.equals("rSerial1"))
                rang = Arrays.asList(3, 6, 9, 12, 15, 18, 21, 24, 27, 30, 33, 36);
            else if (key.equals("rSerial2"))
                rang = Arrays.asList(2, 5, 8, 11, 14, 17, 20, 23, 26, 29, 32, 35);
            else if (key.equals("rSerial3"))
                rang = Arrays.asList(1, 4, 7, 10, 13, 16, 19, 22, 25, 28, 31, 34);
            else if (key.equals("rTwelve1"))
                rang = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
            else if (key.equals("rTwelve2"))
                rang = Arrays.asList(13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24);
            else if (key.equals("rTwelve3"))
                rang = Arrays.asList(25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36);
            else if (key.equals("rRang1"))
                rang = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18);
            else if (key.equals("rRang2"))
                rang = Arrays.asList(19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36);
            else if (key.equals("rNumberTypeEven")) {
                // Collects the eighteen even values 2, 4, ... 36 into a growable list.
                List<Integer> lst = new ArrayList<>();
                for (int i = 1; i <= 36; i++) {
                    if (i % 2 == 0) lst.add(i);
                }
                rang = lst;
            } else if (key.equals("rNumberTypeOdd")) {
                // Collects the eighteen odd values 1, 3, ... 35 into a growable list.
                List<Integer> lst = new ArrayList<>();
                for (int i = 1; i <= 36; i++) {
                    if (i % 2 != 0) lst.add(i);
                }
                rang = lst;
            } else if (key.equals("rColorRed"))
                rang = Arrays.asList(1, 7, 16, 19, 25, 34, 5, 14, 23, 32, 3, 9, 12, 18, 21, 27, 30, 36);
            else if (key.equals("rColorBlack"))
                rang = Arrays.asList(4, 10, 13, 22, 28, 31, 2, 8, 11, 17, 20, 26, 29, 35, 6, 15, 24, 33);
        }
    }

    public int getMulti() {
        return multi;
    }

    public int getResId() {
        return resId;
    }

    public String getKey() {
        return key;
    }

    public RoulColorType getColor() {
        return color;
    }

    /**
     * Returns the internal list itself, so changes made by callers alter this tag.
     */
    public List<Integer> getRang() {
        return rang;
    }
}
