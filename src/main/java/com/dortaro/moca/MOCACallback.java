package com.dortaro.moca;

/**
 * Receives the outcome of an asynchronous MOCA operation.
 *
 * @param <T> the type of the result.
 */
public interface MOCACallback<T> {

  /**
   * Called when the operation succeeds.
   *
   * @param result the result of the operation.
   */
  void success(T result);

  /**
   * Called when the operation fails.
   *
   * @param error the reason of the failure.
   */
  void failure(MOCAException error);
}
