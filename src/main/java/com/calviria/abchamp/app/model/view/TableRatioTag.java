/*
 * Parses a pipe-separated view tag into ids, a ratio, a SicboValueType and a key, and turns a
 * tagged view into a screen point through getXY. getXY adds up the positions of the views named by
 * the ids, then adds the view's own position and a vertical offset. The static MAP records per
 * view id how many points were handed out, so each repeat call on one view moves the point up by
 * 5. MAP is shared by all callers and is never cleared in this class.
 */
package com.calviria.abchamp.app.model.view;

import android.util.Log;
import android.view.View;

import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.model.enums.SicboValueType;

import java.util.HashMap;
import java.util.Map;

public class TableRatioTag {
    // Number of placements already made on each view id, used to offset stacked positions
    public static Map<Integer, Integer> MAP = new HashMap<>();
    private String key;
    private String[] ids = new String[]{};
    private SicboValueType value;
    private int ratio = 1;

    public TableRatioTag(Object object) {
        // A parse failure is logged and swallowed. Fields parsed before it keep their values, and
        // the rest keep their defaults: empty ids, ratio 1, null value and null key.
        try {
            // A non-String tag, including null, leaves every field at its default.
            if (object instanceof String) {
                // Tag holds name=value pairs separated by '|'
                String[] pairs = ((String) object).split("\\|");
                for (String pair : pairs) {
                    String name = pair.split("=")[0];
                    switch (name) {
                        case "id": {
                            // Splits on commas, so "id=a,b" yields two ids that getXY resolves
                            // separately.
                            ids = pair.split("=")[1].split(",");
                            break;
                        }
                        case "ratio": {
                            ratio = Integer.parseInt(pair.split("=")[1]);
                            break;
                        }
                        case "value": {
                            // valueOf needs the exact constant name. Any other text throws, which
                            // also stops parsing of the pairs after it.
                            value = SicboValueType.valueOf(pair.split("=")[1]);
                            break;
                        }
                        case "key": {
                            key = pair.split("=")[1];
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.getMessage());
        }
    }

    public static float[] getXY(View root, View view) {
        TableRatioTag table = new TableRatioTag(view.getTag());
        String[] ids = table.getIds();
        float x = 0;
        float y = 0;
        // Ids that resolve to no view add nothing; with no ids, x and y start from zero.
        for (String id : ids) {
            View idView = ViewHelper.getView(root, id);
            if (idView != null) {
                x += idView.getX();
                y += idView.getY();
            }
        }
        Integer count = MAP.get(view.getId());
        // Integer division. For example, height 40 gives h 20. Calls on the same view then get
        // offsets 20, 15, 10, 5 and 0. From the sixth call on, 20 minus 25 is below zero, so the
        // point sits at the view's top edge and the count stops growing.
        int h = view.getHeight() / 2;
        if (count == null) {
            y += view.getY() + h;
            MAP.put(view.getId(), 1);
        } else {
            if (h - (5 * count) < 0)
                y += view.getY();
            else {
                y += view.getY() + h - (5 * count);
                MAP.put(view.getId(), count + 1);
            }
        }
        // Horizontal position is the view's centre plus the summed id x values; MAP does not
        // affect it.
        x += view.getX() + (view.getWidth() / 2);
        return new float[]{x, y};
    }

    public int getRatio() {
        return ratio;
    }

    public String[] getIds() {
        return ids;
    }

    public SicboValueType getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
