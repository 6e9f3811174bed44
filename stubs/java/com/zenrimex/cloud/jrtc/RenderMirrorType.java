/* Stand-in for the JRTC SDK's mirror modes (not served here): the type the advanced API names. */
package com.zenrimex.cloud.jrtc;

public enum RenderMirrorType {
    NONE, HORIZONTAL, VERTICAL, AUTO
}
