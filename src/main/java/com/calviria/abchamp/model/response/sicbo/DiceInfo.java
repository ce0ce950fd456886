/*
 * Describes two dice, each a number paired with a colour, built by chaining setters that each
 * return this same instance.
 */
package com.calviria.abchamp.model.response.sicbo;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@Getter
public class DiceInfo {
    private int number1;
    private String color1;
    private int number2;
    private String color2;

    public DiceInfo setColor1(String color1) {
        this.color1 = color1;
        return this;
    }

    public DiceInfo setColor2(String color2) {
        this.color2 = color2;
        return this;
    }

    public DiceInfo setNumber1(int number1) {
        this.number1 = number1;
        return this;
    }

    public DiceInfo setNumber2(int number2) {
        this.number2 = number2;
        return this;
    }

    /**
     * Prints colour, space, number, a comma, then the second pair; for example red, 3, blue, 5
     * gives "red 3,blue 5", and an unset colour prints as null.
     */
    public String values() {
        return String.format("%s %d,%s %d",color1,number1,color2,number2);
    }

}
