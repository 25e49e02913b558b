// Stand-in for Google Play services' task listener (its client is not served).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
  void onSuccess(TResult result);
}
