/* Stand-in for the Getui push SDK (not served here): only the members this app calls. */
package com.igexin.sdk.message;

/** A notification push message; the app reads none of its fields. */
public class GTNotificationMessage {
}
