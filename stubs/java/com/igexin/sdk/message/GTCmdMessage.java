/* Stand-in for the Getui push SDK (not served here): only the members this app calls. */
package com.igexin.sdk.message;

/** A command result; the app reads none of its fields. */
public class GTCmdMessage {
}
