/* Stand-in for the Baidu Map SDK (not served here): only the members this app calls. */
package com.baidu.mapapi;

/** Coordinate systems: Baidu's BD09 and China's GCJ-02. */
public enum CoordType {
    BD09LL, GCJ02
}
