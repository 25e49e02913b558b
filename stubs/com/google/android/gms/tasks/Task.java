// Stand-in for Google Play services' Task (its client is not served): here the result is known
// when the task is made, and each listener gets it at once.
package com.google.android.gms.tasks;

public class Task<TResult> {

  private final TResult _result;

  public Task(TResult result) {
    _result = result;
  }

  public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
    listener.onSuccess(_result);
    return this;
  }
}
