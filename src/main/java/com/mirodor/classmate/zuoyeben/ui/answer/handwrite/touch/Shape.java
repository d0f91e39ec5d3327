package com.mirodor.classmate.zuoyeben.ui.answer.handwrite.touch;

import android.graphics.Canvas;

/**
 *图形接口
 */
public interface Shape {

    /**
     * 添加点
     * @param x x坐标
     * @param y y坐标
     */
    void updatePoint(float x, float y);

    /**
     * 绘制图形
     * @param canvas 画布
     */
    void draw(Canvas canvas);
}
