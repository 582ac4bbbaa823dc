/*
 * Map-independent polyline, where T is the native line type that getLine returns.
 */
package com.evbezo.map.polyline;

public interface IPolyline<T> {
    public void setColor(int color);
    public T getLine();
}
