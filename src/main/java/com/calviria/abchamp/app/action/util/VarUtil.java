/*
 * Maps game values (player border level, dice faces, pairs of dice, card codes and emoji names) to
 * Android resource ids, drawables for still images and raw resources for animations. Every method
 * is static and stateless and checks its input against a fixed list of cases. Most unmatched input
 * falls back to a default resource. GET_EMOJI_GIF instead returns 0, and the String overload of
 * GET_SICBO_HISTORY_DICE throws when its text is not an integer.
 */
package com.calviria.abchamp.app.action.util;

import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.model.enums.ColorType;
import com.calviria.abchamp.app.model.enums.UserBorder;

import java.util.HashMap;
import java.util.Map;

public class VarUtil {

    /**
     * A new map is built on every call. A null border is looked up with HashMap.get(null), which
     * returns null. That null, or any UserBorder other than USER and VIP, falls back to the USER
     * image.
     */
    public static int PLAYER_BORDER(UserBorder border) {
        Map<UserBorder, Integer> images = new HashMap<>();
        images.put(UserBorder.USER, R.drawable.bg_user_border_1);
        images.put(UserBorder.VIP, R.drawable.bg_user_border_2);
        // The fallback stops a missing key from reaching the final return, where unboxing a null
        // Integer to int would throw.
        if (images.get(border) == null) {
            return images.get(UserBorder.USER);
        }
        return images.get(border);
    }

    /**
     * Parses the text and delegates to the int overload below, so "3" becomes 3 and gives
     * ic_fix_dice_3. Null, " 3" or "abc" throw NumberFormatException from Integer.parseInt rather
     * than falling back to a default.
     */
    public static int GET_SICBO_HISTORY_DICE(String dice) {
        return GET_SICBO_HISTORY_DICE(Integer.parseInt(dice));
    }

    /**
     * Only BLACK selects the black set. Any other color, and null, gets the red set, because
     * BLACK.equals(null) is false. Within a set, any value other than 1 to 5 (0, 7 or a negative
     * number) gives face six.
     */
    public static int GET_SUD_DICE(ColorType color, int dice) {
        if (ColorType.BLACK.equals(color)) {
            if (dice == 1) return R.drawable.ic_dice_black_1;
            if (dice == 2) return R.drawable.ic_dice_black_2;
            if (dice == 3) return R.drawable.ic_dice_black_3;
            if (dice == 4) return R.drawable.ic_dice_black_4;
            if (dice == 5) return R.drawable.ic_dice_black_5;
            return R.drawable.ic_dice_black_6;
        }
        if (dice == 1) return R.drawable.ic_dice_red_1;
        if (dice == 2) return R.drawable.ic_dice_red_2;
        if (dice == 3) return R.drawable.ic_dice_red_3;
        if (dice == 4) return R.drawable.ic_dice_red_4;
        if (dice == 5) return R.drawable.ic_dice_red_5;
        return R.drawable.ic_dice_red_6;
    }

    /**
     * Gives the same resource whatever the order of the two dice. They are swapped so the lower
     * value comes first, so (5, 2) becomes "25" and gives lottie_sud_count_25.
     */
    public static int GET_SUD_WIN_DICE(int dice1, int dice2) {
        if (dice2 < dice1) {
            int temp = dice2;
            dice2 = dice1;
            dice1 = temp;
        }
        // Adding "" makes this string concatenation rather than integer addition, so 2 and 5 give
        // "25", not 7. The key has two characters only when both values are single digits.
        String dices = dice1 + "" + dice2;
        if (dices.equals("11")) return R.raw.lottie_sud_count_11;
        if (dices.equals("12")) return R.raw.lottie_sud_count_12;
        if (dices.equals("13")) return R.raw.lottie_sud_count_13;
        if (dices.equals("14")) return R.raw.lottie_sud_count_14;
        if (dices.equals("15")) return R.raw.lottie_sud_count_15;
        if (dices.equals("16")) return R.raw.lottie_sud_count_16;

        if (dices.equals("22")) return R.raw.lottie_sud_count_22;
        if (dices.equals("23")) return R.raw.lottie_sud_count_23;
        if (dices.equals("24")) return R.raw.lottie_sud_count_24;
        if (dices.equals("25")) return R.raw.lottie_sud_count_25;
        if (dices.equals("26")) return R.raw.lottie_sud_count_26;

        if (dices.equals("33")) return R.raw.lottie_sud_count_33;
        if (dices.equals("34")) return R.raw.lottie_sud_count_34;
        if (dices.equals("35")) return R.raw.lottie_sud_count_35;
        if (dices.equals("36")) return R.raw.lottie_sud_count_36;

        if (dices.equals("44")) return R.raw.lottie_sud_count_44;
        if (dices.equals("45")) return R.raw.lottie_sud_count_45;
        if (dices.equals("46")) return R.raw.lottie_sud_count_46;

        if (dices.equals("55")) return R.raw.lottie_sud_count_55;
        if (dices.equals("56")) return R.raw.lottie_sud_count_56;

        // Both 6 and 6, and any pair not listed above (such as 0 and 7, giving "07"), reach this
        // fallback.
        return R.raw.lottie_sud_count_66;
    }

    /**
     * The input is lower-cased, so "SA" and "sa" both match. A key is a suit letter (s, h, d or c)
     * followed by a rank (a, 2 to 10, j, q or k). For example, "H10" becomes "h10" and gives
     * ic_card_h10.
     */
    public static int GET_CARD(String value) {
        // Null becomes the empty string, which matches no case below and so gets the generic card
        // image instead of throwing.
        String card = value == null ? "" : value.toLowerCase();

        if (card.equals("sa")) return R.drawable.ic_card_sa;
        if (card.equals("s2")) return R.drawable.ic_card_s2;
        if (card.equals("s3")) return R.drawable.ic_card_s3;
        if (card.equals("s4")) return R.drawable.ic_card_s4;
        if (card.equals("s5")) return R.drawable.ic_card_s5;
        if (card.equals("s6")) return R.drawable.ic_card_s6;
        if (card.equals("s7")) return R.drawable.ic_card_s7;
        if (card.equals("s8")) return R.drawable.ic_card_s8;
        if (card.equals("s9")) return R.drawable.ic_card_s9;
        if (card.equals("s10")) return R.drawable.ic_card_s10;
        if (card.equals("sj")) return R.drawable.ic_card_sj;
        if (card.equals("sq")) return R.drawable.ic_card_sq;
        if (card.equals("sk")) return R.drawable.ic_card_sk;

        if (card.equals("ha")) return R.drawable.ic_card_ha;
        if (card.equals("h2")) return R.drawable.ic_card_h2;
        if (card.equals("h3")) return R.drawable.ic_card_h3;
        if (card.equals("h4")) return R.drawable.ic_card_h4;
        if (card.equals("h5")) return R.drawable.ic_card_h5;
        if (card.equals("h6")) return R.drawable.ic_card_h6;
        if (card.equals("h7")) return R.drawable.ic_card_h7;
        if (card.equals("h8")) return R.drawable.ic_card_h8;
        if (card.equals("h9")) return R.drawable.ic_card_h9;
        if (card.equals("h10")) return R.drawable.ic_card_h10;
        if (card.equals("hj")) return R.drawable.ic_card_hj;
        if (card.equals("hq")) return R.drawable.ic_card_hq;
        if (card.equals("hk")) return R.drawable.ic_card_hk;

        if (card.equals("da")) return R.drawable.ic_card_da;
        if (card.equals("d2")) return R.drawable.ic_card_d2;
        if (card.equals("d3")) return R.drawable.ic_card_d3;
        if (card.equals("d4")) return R.drawable.ic_card_d4;
        if (card.equals("d5")) return R.drawable.ic_card_d5;
        if (card.equals("d6")) return R.drawable.ic_card_d6;
        if (card.equals("d7")) return R.drawable.ic_card_d7;
        if (card.equals("d8")) return R.drawable.ic_card_d8;
        if (card.equals("d9")) return R.drawable.ic_card_d9;
        if (card.equals("d10")) return R.drawable.ic_card_d10;
        if (card.equals("dj")) return R.drawable.ic_card_dj;
        if (card.equals("dq")) return R.drawable.ic_card_dq;
        if (card.equals("dk")) return R.drawable.ic_card_dk;

        if (card.equals("ca")) return R.drawable.ic_card_ca;
        if (card.equals("c2")) return R.drawable.ic_card_c2;
        if (card.equals("c3")) return R.drawable.ic_card_c3;
        if (card.equals("c4")) return R.drawable.ic_card_c4;
        if (card.equals("c5")) return R.drawable.ic_card_c5;
        if (card.equals("c6")) return R.drawable.ic_card_c6;
        if (card.equals("c7")) return R.drawable.ic_card_c7;
        if (card.equals("c8")) return R.drawable.ic_card_c8;
        if (card.equals("c9")) return R.drawable.ic_card_c9;
        if (card.equals("c10")) return R.drawable.ic_card_c10;
        if (card.equals("cj")) return R.drawable.ic_card_cj;
        if (card.equals("cq")) return R.drawable.ic_card_cq;
        if (card.equals("ck")) return R.drawable.ic_card_ck;

        // Unknown codes, such as "x5" or a rank with no suit, show the generic playing-card image.
        return R.drawable.ic_playing_card;
    }

    /**
     * Takes a rank alone, with no suit letter, and applies the same lower-casing and null handling
     * as GET_CARD. "K" gives ic_card_abm_k, and "sk" falls through to the generic card.
     */
    public static int GET_CARD_ABM(String value) {
        String card = value == null ? "" : value.toLowerCase();

        if (card.equals("a")) return R.drawable.ic_card_abm_a;
        if (card.equals("2")) return R.drawable.ic_card_abm_2;
        if (card.equals("3")) return R.drawable.ic_card_abm_3;
        if (card.equals("4")) return R.drawable.ic_card_abm_4;
        if (card.equals("5")) return R.drawable.ic_card_abm_5;
        if (card.equals("6")) return R.drawable.ic_card_abm_6;
        if (card.equals("7")) return R.drawable.ic_card_abm_7;
        if (card.equals("8")) return R.drawable.ic_card_abm_8;
        if (card.equals("9")) return R.drawable.ic_card_abm_9;
        if (card.equals("10")) return R.drawable.ic_card_abm_10;
        if (card.equals("j")) return R.drawable.ic_card_abm_j;
        if (card.equals("q")) return R.drawable.ic_card_abm_q;
        if (card.equals("k")) return R.drawable.ic_card_abm_k;

        return R.drawable.ic_playing_card;
    }

    /**
     * Matching is exact and case-sensitive, and names include the "ic_" prefix. Null and unknown
     * names both return the beer image, so a caller cannot tell an unknown emoji from beer.
     */
    public static int GET_EMOJI_PNG(String emoji) {
        if (emoji == null) return R.drawable.ic_emoji_beer;

        if (emoji.equals("ic_emoji_beer")) return R.drawable.ic_emoji_beer;
        if (emoji.equals("ic_emoji_bomb")) return R.drawable.ic_emoji_bomb;
        if (emoji.equals("ic_emoji_chicken")) return R.drawable.ic_emoji_chicken;
        if (emoji.equals("ic_emoji_donkey")) return R.drawable.ic_emoji_donkey;
        if (emoji.equals("ic_emoji_frog")) return R.drawable.ic_emoji_frog;
        if (emoji.equals("ic_emoji_like")) return R.drawable.ic_emoji_like;
        if (emoji.equals("ic_emoji_swag")) return R.drawable.ic_emoji_swag;
        if (emoji.equals("ic_emoji_tomato")) return R.drawable.ic_emoji_tomato;
        return R.drawable.ic_emoji_beer;
    }

    /**
     * Returns 0 for null or unknown names. Android never assigns 0 as a resource id, so callers
     * must check for it before loading.
     */
    public static int GET_EMOJI_GIF(String emoji) {
        if (emoji == null) return 0;
        // The "ic_" prefix is stripped so that the same names taken by GET_EMOJI_PNG
        // ("ic_emoji_beer") also resolve here.
        emoji = emoji.replace("ic_", "");

        // String.replace removes "ic_" wherever it appears, not only at the start. Both
        // "ic_emoji_frog" and "emoji_frog" reach "emoji_frog" here.
        if (emoji.equals("emoji_beer")) return R.raw.emoji_beer;
        if (emoji.equals("emoji_bomb")) return R.raw.emoji_bomb;
        if (emoji.equals("emoji_chicken")) return R.raw.emoji_chicken;
        if (emoji.equals("emoji_donkey")) return R.raw.emoji_donkey;
        if (emoji.equals("emoji_frog")) return R.raw.emoji_frog;
        if (emoji.equals("emoji_like")) return R.raw.emoji_like;
        if (emoji.equals("emoji_swag")) return R.raw.emoji_swag;
        if (emoji.equals("emoji_tomato")) return R.raw.emoji_tomato;
        return 0;
    }

    /**
     * Values 1 to 5 each have their own image. Any other int, including 0, a negative number or 6
     * and above, gives face six.
     */
    public static int GET_SICBO_HISTORY_DICE(int dice) {
        if (dice == 1) return R.drawable.ic_fix_dice_1;
        if (dice == 2) return R.drawable.ic_fix_dice_2;
        if (dice == 3) return R.drawable.ic_fix_dice_3;
        if (dice == 4) return R.drawable.ic_fix_dice_4;
        if (dice == 5) return R.drawable.ic_fix_dice_5;
        return R.drawable.ic_fix_dice_6;
    }

    /**
     * Uses the same range rule as the history dice, but returns the sic bo dice images: any value
     * outside 1 to 5 gives ic_sicbo_dice6.
     */
    public static int GET_SICBO_MOVING_DICE(int dice) {
        if (dice == 1) return R.drawable.ic_sicbo_dice1;
        if (dice == 2) return R.drawable.ic_sicbo_dice2;
        if (dice == 3) return R.drawable.ic_sicbo_dice3;
        if (dice == 4) return R.drawable.ic_sicbo_dice4;
        if (dice == 5) return R.drawable.ic_sicbo_dice5;
        return R.drawable.ic_sicbo_dice6;
    }


}
