/*
 * Base callback with no-op selection and cancellation hooks to override.
 */
package com.privomex.gangwanapp.view;

public class SimpleCallbacks {
    public void onSelected() { }

    public void onCancelled() { }
}
