/* Stand-in for the Flurry analytics SDK (com.flurry.android): only the members this project reads. */
package com.flurry.android;

/** Font styles of an ad: texts, fonts, sizes, colours, thumbnail size and margins. */
final class v {
    String b, c, d, g, j;
    float e, h, k;
    int f, i, l, m, n, o, p, q;
}
