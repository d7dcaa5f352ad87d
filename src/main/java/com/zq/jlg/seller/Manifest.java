/*
 * Declares an empty final class with no members in the app package.
 */
package com.zq.jlg.seller;

public final class Manifest {
}
