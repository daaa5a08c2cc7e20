/*
 * Empty interface with no methods; implementing it adds no behaviour.
 */
package com.alvovel.mobile.callback;

public interface Marker
{
}
