/*
 * A named option for Glide loads that can also contribute to cache keys. Disk options carry an
 * updater that writes the key bytes and the value into a MessageDigest, while memory options share
 * a do-nothing updater and so leave keys unchanged. Two options are equal whenever their keys
 * match, whatever their defaults or updaters. The key's bytes are encoded on first use and then
 * reused for every digest update.
 */
package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.MessageDigest;

/**
 * A keyed option whose key bytes and value can be fed into a {@link MessageDigest}, so that it
 * can be used as part of cache keys.
 *
 * @param <T> The type of the option's value.
 */
public final class Option<T> {
  /**
   * One shared updater that ignores all arguments, so options built by memory add nothing to a
   * digest.
   */
  private static final CacheKeyUpdater<Object> EMPTY_UPDATER =
      new CacheKeyUpdater<Object>() {
        @Override
        public void update(
            @NonNull byte[] keyBytes,
            @NonNull Object value,
            @NonNull MessageDigest messageDigest) {
          // Do nothing.
        }
      };
  /**
   * The option's identity, used by equals, hashCode and as the bytes given to the updater.
   */
  private final String key;
  /**
   * May be null, and is returned as-is by getDefaultValue.
   */
  @Nullable private final T defaultValue;
  private final CacheKeyUpdater<T> cacheKeyUpdater;
  /**
   * volatile so a lazily computed array is seen whole by other threads; a race only computes the
   * same bytes twice.
   */
  private volatile byte[] keyBytes;

  private Option(
      @NonNull String key, @Nullable T defaultValue, @NonNull CacheKeyUpdater<T> cacheKeyUpdater) {
    // Preconditions throws for a null or empty key and for a null updater, so no option is
    // constructed without both.
    com.bumptech.glide.util.Preconditions.checkNotEmpty(key);
    this.key = key;
    this.defaultValue = defaultValue;
    com.bumptech.glide.util.Preconditions.checkNotNull(cacheKeyUpdater);
    this.cacheKeyUpdater = cacheKeyUpdater;
  }

  /**
   * Returns a new option for the given key, default value and updater.
   *
   * <p>Equality of options is based only on the key.
   *
   * @param key A unique string that will identify this option.
   * @param defaultValue The default value of the option.
   * @param cacheKeyUpdater The updater that feeds the key bytes and a value into a digest.
   * @param <T> The type of the option's value.
   */
  @NonNull
  public static <T> Option<T> disk(
      @NonNull String key,
      @Nullable T defaultValue,
      @NonNull CacheKeyUpdater<T> cacheKeyUpdater) {
    // Example: disk("a", 1, u) and memory("a") are equal, so one replaces the other as a map key.
    return new Option<>(key, defaultValue, cacheKeyUpdater);
  }

  @NonNull
  private static <T> CacheKeyUpdater<T> emptyUpdater() {
    // The unchecked cast holds for every T because this updater never touches its arguments.
    return (CacheKeyUpdater<T>) EMPTY_UPDATER;
  }

  @NonNull
  private byte[] getKeyBytes() {
    // Lazy encoding: the first update call pays for it, and later calls read the stored array.
    if (keyBytes == null) {
      // The cached array is handed to the updater on every call, so an updater must not modify it.
      keyBytes = key.getBytes(Key.CHARSET);
    }
    return keyBytes;
  }

  /**
   * Returns a new option with the given key and a null default value whose updater does nothing.
   *
   * <p>Equality of options is based only on the key.
   *
   * @param key A unique string that will identify this option.
   * @param <T> The type of the option's value.
   */
  @NonNull
  public static <T> Option<T> memory(@NonNull String key) {
    // The type argument is written out so that the shared updater is cast to CacheKeyUpdater<T>.
    return new Option<>(key, null /*defaultValue*/, Option.<T>emptyUpdater());
  }

  /**
   * Returns a new option with the given key and default value whose updater does nothing.
   *
   * <p>Equality of options is based only on the key.
   *
   * @param key A unique string that will identify this option.
   * @param defaultValue The default value of the option.
   * @param <T> The type of the option's value.
   */
  @NonNull
  public static <T> Option<T> memory(@NonNull String key, @Nullable T defaultValue) {
    return new Option<>(key, defaultValue, Option.<T>emptyUpdater());
  }

  @Nullable
  public T getDefaultValue() {
    // Null for options made with memory(key), and whenever null was passed as the default.
    return defaultValue;
  }

  @Override
  public boolean equals(Object o) {
    // Equality uses only the key: options with the same key but different defaults or updaters are
    // equal and replace each other in maps.
    if (o instanceof Option) {
      Option<?> other = (Option<?>) o;
      return key.equals(other.key);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Hashes the key alone, which keeps it consistent with equals.
    return key.hashCode();
  }

  /**
   * Passes the key bytes and the given value to this option's updater.
   *
   * @param o The value to update the digest with.
   * @param messageDigest The digest being updated.
   */
  @SuppressWarnings("unchecked")
  public void update(@NonNull T o, @NonNull MessageDigest messageDigest) {
    // The updater decides which value bytes enter the digest; with the empty updater neither key
    // nor value is written.
    cacheKeyUpdater.update(getKeyBytes(), o, messageDigest);
  }

  @Override
  public String toString() {
    // Shows only the key, which is also all that equality compares.
    return "Option{" + "key='" + key + '\'' + '}';
  }

  /**
   * Feeds an option's key bytes and value into a {@link MessageDigest}.
   *
   * @param <T> The type of the option's value.
   */
  public interface CacheKeyUpdater<T> {
    /**
     * Updates the digest with bytes identifying the given value.
     *
     * @param keyBytes The bytes of the option's key.
     * @param o The value to update the digest with.
     * @param messageDigest The digest being updated.
     */
    void update(
        @NonNull byte[] keyBytes, @NonNull T o, @NonNull MessageDigest messageDigest);
  }
}
