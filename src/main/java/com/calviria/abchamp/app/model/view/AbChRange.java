/*
 * Holds x and y coordinate pairs for an ander area, a bahar area and eight rang areas. The ander
 * and bahar arrays are public fields that start as two zeros. Each rang array stays null until its
 * setter runs. Every rang getter hides that null by returning a fresh two-zero array, so callers
 * can read indexes 0 and 1 on an unset pair without a null check.
 */
package com.calviria.abchamp.app.model.view;

public class AbChRange {

    /**
     * Public and mutable: any code holding this object can replace these arrays or write into
     * them, and every reader sees the change.
     */
    public float[] anderX = new float[]{0, 0};
    public float[] anderY = new float[]{0, 0};
    public float[] baharX = new float[]{0, 0};
    public float[] baharY = new float[]{0, 0};
    /**
     * Null until setRang1X runs; the same holds for each of the rang arrays below.
     */
    private float[] rang1X;
    private float[] rang1Y;
    private float[] rang2X;
    private float[] rang2Y;
    private float[] rang3X;
    private float[] rang3Y;
    private float[] rang4X;
    private float[] rang4Y;
    private float[] rang5X;
    private float[] rang5Y;
    private float[] rang6X;
    private float[] rang6Y;
    private float[] rang7X;
    private float[] rang7Y;
    private float[] rang8X;
    private float[] rang8Y;

    /**
     * Leaves all sixteen rang arrays null; only the four public pairs start filled.
     */
    public AbChRange() {
    }

    /**
     * While unset, returns a new array on every call, so writing into the result changes nothing
     * stored. After setRang1X it returns the stored array itself. The other fifteen rang getters
     * work the same way.
     */
    public float[] getRang1X() {
        return rang1X == null ? new float[]{0, 0} : rang1X;
    }

    /**
     * Stores the given reference, not a copy; passing null brings back the two-zero default on the
     * next get.
     */
    public void setRang1X(float[] rang1X) {
        this.rang1X = rang1X;
    }

    public float[] getRang1Y() {
        return rang1Y == null ? new float[]{0, 0} : rang1Y;
    }

    public void setRang1Y(float[] rang1Y) {
        this.rang1Y = rang1Y;
    }

    public float[] getRang2X() {
        return rang2X == null ? new float[]{0, 0} : rang2X;
    }

    public void setRang2X(float[] rang2X) {
        this.rang2X = rang2X;
    }

    public float[] getRang2Y() {
        return rang2Y == null ? new float[]{0, 0} : rang2Y;
    }

    public void setRang2Y(float[] rang2Y) {
        this.rang2Y = rang2Y;
    }

    public float[] getRang3X() {
        return rang3X == null ? new float[]{0, 0} : rang3X;
    }

    public void setRang3X(float[] rang3X) {
        this.rang3X = rang3X;
    }

    public float[] getRang3Y() {
        return rang3Y == null ? new float[]{0, 0} : rang3Y;
    }

    public void setRang3Y(float[] rang3Y) {
        this.rang3Y = rang3Y;
    }

    public float[] getRang4X() {
        return rang4X == null ? new float[]{0, 0} : rang4X;
    }

    public void setRang4X(float[] rang4X) {
        this.rang4X = rang4X;
    }

    public float[] getRang4Y() {
        return rang4Y == null ? new float[]{0, 0} : rang4Y;
    }

    public void setRang4Y(float[] rang4Y) {
        this.rang4Y = rang4Y;
    }

    public float[] getRang5X() {
        return rang5X == null ? new float[]{0, 0} : rang5X;
    }

    public void setRang5X(float[] rang5X) {
        this.rang5X = rang5X;
    }

    public float[] getRang5Y() {
        return rang5Y == null ? new float[]{0, 0} : rang5Y;
    }

    public void setRang5Y(float[] rang5Y) {
        this.rang5Y = rang5Y;
    }

    public float[] getRang6X() {
        return rang6X == null ? new float[]{0, 0} : rang6X;
    }

    public void setRang6X(float[] rang6X) {
        this.rang6X = rang6X;
    }

    public float[] getRang6Y() {
        return rang6Y == null ? new float[]{0, 0} : rang6Y;
    }

    public void setRang6Y(float[] rang6Y) {
        this.rang6Y = rang6Y;
    }

    public float[] getRang7X() {
        return rang7X == null ? new float[]{0, 0} : rang7X;
    }

    public void setRang7X(float[] rang7X) {
        this.rang7X = rang7X;
    }

    public float[] getRang7Y() {
        return rang7Y == null ? new float[]{0, 0} : rang7Y;
    }

    public void setRang7Y(float[] rang7Y) {
        this.rang7Y = rang7Y;
    }

    public float[] getRang8X() {
        return rang8X == null ? new float[]{0, 0} : rang8X;
    }

    public void setRang8X(float[] rang8X) {
        this.rang8X = rang8X;
    }

    public float[] getRang8Y() {
        return rang8Y == null ? new float[]{0, 0} : rang8Y;
    }

    public void setRang8Y(float[] rang8Y) {
        this.rang8Y = rang8Y;
    }

}
