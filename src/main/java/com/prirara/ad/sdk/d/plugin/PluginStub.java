/*
 * Declares an empty class with no fields or methods.
 */
package com.prirara.ad.sdk.d.plugin;

public class PluginStub {
}
