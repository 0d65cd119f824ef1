/*
 * Stand-in for SwipyRefreshLayout's direction: which edges a pull refreshes from.
 */
package com.orangegangsters.github.swipyrefreshlayout.library;

public enum SwipyRefreshLayoutDirection {
    TOP, BOTTOM, BOTH
}
