package com.calviria.abchamp.rang;

public final class R {

  public static final class attr {
    public static final int dampingRatio = 2130903347;
    public static final int defaultThumbInsideColor = 2130903356;
    public static final int defaultThumbRadius = 2130903357;
    public static final int elasticBehavior = 2130903390;
    public static final int highlightDefaultThumbOnTouchColor = 2130903492;
    public static final int highlightTrackColor = 2130903493;
    public static final int highlightTrackWidth = 2130903494;
    public static final int initialEndValue = 2130903530;
    public static final int initialStartValue = 2130903531;
    public static final int initialValue = 2130903532;
    public static final int maxValue = 2130903727;
    public static final int minValue = 2130903740;
    public static final int normalTrackColor = 2130903787;
    public static final int normalTrackWidth = 2130903788;
    public static final int stiffness = 2130903943;
    public static final int stretchRange = 2130903944;
    public static final int thumbDrawable = 2130904045;

    private attr() {
    }
  }

  public static final class id {
    public static final int cubic = 2131296875;
    public static final int linear = 2131297247;
    public static final int rigid = 2131297758;

    private id() {
    }
  }

  public static final class string {
    public static final int app_name = 2131755036;

    private string() {
    }
  }

  public static final class styleable {
    public static final int RubberRangePicker_dampingRatio = 0;
    public static final int RubberRangePicker_defaultThumbInsideColor = 1;
    public static final int RubberRangePicker_defaultThumbRadius = 2;
    public static final int RubberRangePicker_elasticBehavior = 3;
    public static final int RubberRangePicker_highlightDefaultThumbOnTouchColor = 4;
    public static final int RubberRangePicker_highlightTrackColor = 5;
    public static final int RubberRangePicker_highlightTrackWidth = 6;
    public static final int RubberRangePicker_initialEndValue = 7;
    public static final int RubberRangePicker_initialStartValue = 8;
    public static final int RubberRangePicker_maxValue = 9;
    public static final int RubberRangePicker_minValue = 10;
    public static final int RubberRangePicker_normalTrackColor = 11;
    public static final int RubberRangePicker_normalTrackWidth = 12;
    public static final int RubberRangePicker_stiffness = 13;
    public static final int RubberRangePicker_stretchRange = 14;
    public static final int RubberRangePicker_thumbDrawable = 15;
    public static final int RubberSeekBar_dampingRatio = 0;
    public static final int RubberSeekBar_defaultThumbInsideColor = 1;
    public static final int RubberSeekBar_defaultThumbRadius = 2;
    public static final int RubberSeekBar_elasticBehavior = 3;
    public static final int RubberSeekBar_highlightDefaultThumbOnTouchColor = 4;
    public static final int RubberSeekBar_highlightTrackColor = 5;
    public static final int RubberSeekBar_highlightTrackWidth = 6;
    public static final int RubberSeekBar_initialValue = 7;
    public static final int RubberSeekBar_maxValue = 8;
    public static final int RubberSeekBar_minValue = 9;
    public static final int RubberSeekBar_normalTrackColor = 10;
    public static final int RubberSeekBar_normalTrackWidth = 11;
    public static final int RubberSeekBar_stiffness = 12;
    public static final int RubberSeekBar_stretchRange = 13;
    public static final int RubberSeekBar_thumbDrawable = 14;
    public static final int[] RubberRangePicker = {2130903347, 2130903356, 2130903357, 2130903390, 2130903492, 2130903493, 2130903494, 2130903530, 2130903531, 2130903727, 2130903740, 2130903787, 2130903788, 2130903943, 2130903944, 2130904045};
    public static final int[] RubberSeekBar = {2130903347, 2130903356, 2130903357, 2130903390, 2130903492, 2130903493, 2130903494, 2130903532, 2130903727, 2130903740, 2130903787, 2130903788, 2130903943, 2130903944, 2130904045};

    private styleable() {
    }
  }

  private R() {
  }
}
