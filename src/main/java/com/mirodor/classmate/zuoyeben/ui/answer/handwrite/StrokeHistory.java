/*
 * Keeps undo and redo stacks for a PaintView's strokes and rebuilds the view's page bitmap by
 * replaying shapes rather than storing pixels. Strokes enter through addStroke. Once the undo
 * stack reaches capacity, the oldest stroke moves to a committed list that is still replayed but
 * can no longer be undone. Undo and redo each move one shape between stacks, reset the page to
 * savedBitmap or to a blank bitmap of the view's size, then redraw committed shapes followed by
 * the undo stack, oldest first.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.handwrite;

import android.graphics.Canvas;

import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.touch.Shape;

import java.util.ArrayList;

public final class StrokeHistory {
    /**
     * PaintView passes itself as both owner and paintView; savedBitmap is checked through owner,
     * and everything else goes through paintView.
     */
    final PaintView owner;
    private PaintView paintView;
    private int capacity;
    private ArrayList<Shape> committedStrokes;
    private ArrayList<Shape> redoStack;
    private ArrayList<Shape> undoStack;

    public StrokeHistory(PaintView owner, PaintView paintView, int depth) {
        this.owner = owner;
        capacity = 0;
        this.paintView = null;
        undoStack = new ArrayList<>();
        redoStack = new ArrayList<>();
        committedStrokes = new ArrayList<>();
        this.paintView = paintView;
        capacity = depth;
    }

    public final void clearAll() {
        redoStack.clear();
        undoStack.clear();
        committedStrokes.clear();
    }

    public final void addStroke(Shape shape) {
        if (shape != null) {
            // Example with capacity 20: on the 21st stroke, stroke 1 becomes committed and strokes
            // 2 to 21 stay undoable. A capacity of 0 or less never commits, so the undo stack
            // grows without limit.
            if ((undoStack.size() == capacity) && (capacity > 0)) {
                // if history item capacity is reached, move the oldest front item to committed items
                Shape olderShape = undoStack.get(0);
                committedStrokes.add(olderShape);
                undoStack.remove(0);
            }
            undoStack.add(shape);
        }
    }

    public final void undo() {
        if (canUndo()) {
            if (paintView != null) {
                Shape topShape = undoStack.get(undoStack.size() - 1);
                redoStack.add(topShape);
                undoStack.remove(undoStack.size() - 1);

                // The page must be reset first, because shapes are drawn over whatever the page
                // already holds.
                if (owner.savedBitmap != null) {
                    paintView.replaceBitmap(paintView.savedBitmap);
                } else {
                    paintView.recreateBitmap(paintView.viewWidth, paintView.viewHeight);
                }

                Canvas cv = paintView.canvas;
                
                // Committed shapes are older than any undoable one, so drawing them first keeps
                // later strokes and erasing on top.
                for (Shape shape : committedStrokes) {
                    shape.draw(cv);
                }

                for (Shape shape : undoStack) {
                    shape.draw(cv);
                }

                paintView.invalidate();
            }
        }
    }

    public final void redo() {
        if (canRedo()) {
            if (paintView != null) {
                Shape topShape = redoStack.get(redoStack.size() - 1);
                undoStack.add(topShape);
                redoStack.remove(redoStack.size() - 1);

                if (owner.savedBitmap != null) {
                    paintView.replaceBitmap(paintView.savedBitmap);
                } else {
                    paintView.recreateBitmap(paintView.viewWidth, paintView.viewHeight);
                }

                Canvas cv = paintView.canvas;
                for (Shape shape : committedStrokes) {
                    shape.draw(cv);
                }

                for (Shape shape : undoStack) {
                    shape.draw(cv);
                }

                paintView.invalidate();
            }
        }
    }

    public final boolean canUndo() {
        return undoStack.size() > 0;
    }

    public final boolean canRedo() {
        return redoStack.size() > 0;
    }

    /**
     * PaintView calls this on each touch down, so a new stroke discards the redo branch.
     */
    public final void clearRedo() {
        redoStack.clear();
    }

    @Override
    public final String toString() {
        return "canUndo" + canUndo();
    }
}
