/*
 * Translates a ShapeType tool constant into the case number that PaintView's touch-down switch
 * uses to pick a shape, indexed by the constant minus one.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.handwrite;

final class ToolTypeMap {
    /**
     * Sized by ShapeType.values(). A slot that is never assigned stays 0, which that switch sends
     * to its default case, so no shape is created.
     */
    static final int[] ordinalMap = new int[ShapeType.values().length];

    static {
        // Each assignment is guarded separately, so a constant that can't be resolved leaves only
        // its own slot at 0.
        try {
            ToolTypeMap.ordinalMap[ShapeType.CIRCLE - 1] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ToolTypeMap.ordinalMap[ShapeType.CURVE - 1] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ToolTypeMap.ordinalMap[ShapeType.LINE - 1] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ToolTypeMap.ordinalMap[ShapeType.OVAL - 1] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ToolTypeMap.ordinalMap[ShapeType.RECT - 1] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ToolTypeMap.ordinalMap[ShapeType.SQUARE - 1] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ToolTypeMap.ordinalMap[ShapeType.ERASER - 1] = 7;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
