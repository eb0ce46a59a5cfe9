/*
 * Stand-in for the QQ open SDK's UiError (QQ share, not served). The app uses it as a type only, and the
 * stand-in Tencent never reports an error.
 */
package com.tencent.tauth;

public class UiError {
}
