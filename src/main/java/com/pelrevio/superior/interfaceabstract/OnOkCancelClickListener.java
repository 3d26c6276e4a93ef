/*
 * Callback for a cancel click that carries a value of type T.
 */
package com.pelrevio.superior.interfaceabstract;

// 确定/取消点击监听
public interface OnOkCancelClickListener<T, V> {

    void clickCancel(T t);
}
