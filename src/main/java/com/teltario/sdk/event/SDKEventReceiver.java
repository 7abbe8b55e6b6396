/*
 * Marker interface with no methods; the event manager stores and notifies its instances.
 */
package com.teltario.sdk.event;

public interface SDKEventReceiver {
}
