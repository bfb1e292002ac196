/*
 * Four focus states, named first through fourth in declaration order.
 */
package com.jalbevex.play.apps;

public enum FocusStatus {
    first,
    second,
    third,
    fourth
}
