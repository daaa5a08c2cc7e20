/* Stand-in for the Flurry analytics SDK (com.flurry.android): only the members this project reads. */
package com.flurry.android;

/** A page of an ad: its unit. */
final class k {
    q b;
}
