// A small stand-in for the QQ SDK (com.tencent.tauth), written for this project.
// It has only the members the app calls.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
