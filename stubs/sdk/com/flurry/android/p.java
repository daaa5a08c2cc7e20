/* Stand-in for the Flurry analytics SDK (com.flurry.android): only the members this project reads. */
package com.flurry.android;

import java.util.HashMap;
import java.util.Map;

/** An ad: its images by name. */
final class p {
    final Map<String, a_2> images = new HashMap<String, a_2>();

    a_2 a(String name) {
        return images.get(name);
    }
}
