/*
 * Holds one deal result: total amount, a card, a side flag, the rang value and the ander and bahar
 * card lists. Lombok generates the getters, plus equals, hashCode and toString over every field.
 * The setters are written by hand and return nothing, so calls cannot be chained.
 */
package com.calviria.abchamp.model.response.anderbahar;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;

@Getter
@FieldDefaults(level = AccessLevel.PRIVATE)
@EqualsAndHashCode
@ToString
public class AppAbDistribute {

    BigInteger                       totalAmount;
    String                           card;
    boolean                          isAnder;
    int                              rang;
    List<String>                     anderCards;
    List<String>                     baharCards;
    /**
     * Defaults to the creation time in epoch milliseconds. Because equals and hashCode include it,
     * two otherwise identical instances created at different milliseconds compare unequal.
     */
    @Setter
    long                             mapDateTime = new Date().getTime();

    public void setAnder (boolean ander) {
        isAnder = ander;
    }

    public void setAnderCards(List<String> anderCards){
        this.anderCards = anderCards;
    }

    public void setBaharCards(List<String> baharCards){
        this.baharCards = baharCards;
    }

    public void setCard (String card) {
        this.card = card;
    }

    public void setRang (int rang) {
        this.rang = rang;
    }

    public void setTotalAmount (BigInteger totalAmount) {
        this.totalAmount = totalAmount;
    }
}
