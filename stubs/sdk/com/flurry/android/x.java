/* Stand-in for the Flurry analytics SDK (com.flurry.android): only the members this project reads. */
package com.flurry.android;

/** Ad styles: the font styles. */
final class x {
    v d;
}
