/*
 * Stand-in for the QQ open SDK's IUiListener (QQ share, not served): the result of a share.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
