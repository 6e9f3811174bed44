/*
 * Holds no state or behaviour, because the class body declares no members.
 */
package com.android.brtc.ui.base;

public class BrtCallingStatusManager {
}
