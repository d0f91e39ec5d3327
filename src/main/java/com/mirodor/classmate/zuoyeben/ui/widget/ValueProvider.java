package com.mirodor.classmate.zuoyeben.ui.widget;

/**
 * 提供值的接口
 */
public interface ValueProvider {

    /**
     * 获取值接口
     *
     * @return 值
     */
    Object getValue();

}
