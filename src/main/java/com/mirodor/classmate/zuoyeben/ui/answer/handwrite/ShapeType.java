package com.mirodor.classmate.zuoyeben.ui.answer.handwrite;

/**
 * The paint tools of PaintView, as 1-based int values (ToolTypeMap indexes by value - 1). NONE,
 * DEFAULT and PEN (no shape chosen) draw freehand, like CURVE.
 */
public final class ShapeType {
    public static final int CURVE = 1;
    public static final int LINE = 2;
    public static final int CIRCLE = 3;
    public static final int OVAL = 4;
    public static final int RECT = 5;
    public static final int SQUARE = 6;
    public static final int ERASER = 7;

    public static final int NONE = CURVE;
    public static final int DEFAULT = CURVE;
    public static final int PEN = CURVE;

    private ShapeType() {
    }

    public static int[] values() {
        return new int[]{CURVE, LINE, CIRCLE, OVAL, RECT, SQUARE, ERASER};
    }
}
