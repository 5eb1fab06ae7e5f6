/*
 * Stores whatever the subclass's fetch returns for a key, read back through getValue.
 */
package com.garvolio.infrastructure.cache;

public abstract class LoadedValue<T> {

  private T value;

  public void load(String key) {
    value = fetch(key);
  }

  public abstract T fetch(String key);

  public final T getValue() {
    return value;
  }
}
