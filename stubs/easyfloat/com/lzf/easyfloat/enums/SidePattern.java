/* Stand-in for EasyFloat: where a float settles after it is dragged. */
package com.lzf.easyfloat.enums;

public enum SidePattern {
    /** Stays where it is dropped. */
    DEFAULT,
    /** Moves to the nearer of the left and right edges. */
    RESULT_HORIZONTAL
}
