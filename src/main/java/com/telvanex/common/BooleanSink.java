/*
 * Takes a boolean and discards it; the method body is empty.
 */
package com.telvanex.common;

public final class BooleanSink {
  public static void consume(boolean value) {}
}
