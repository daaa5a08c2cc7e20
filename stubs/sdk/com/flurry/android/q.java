/* Stand-in for the Flurry analytics SDK (com.flurry.android): only the members this project reads. */
package com.flurry.android;

/** An ad unit: description, title and thumbnail. */
final class q {
    String c;
    String d;
    a_2 h;
}
