/* Stand-in for the Flurry analytics SDK (com.flurry.android): only the members this project reads. */
package com.flurry.android;

/** An image of an ad: its encoded bytes. */
final class a_2 {
    byte[] e;
}
