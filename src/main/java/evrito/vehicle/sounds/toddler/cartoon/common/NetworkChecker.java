/*
 * Reports whether the device has an active network that is connected or connecting. A missing
 * connectivity service or no active network gives false.
 */
package evrito.vehicle.sounds.toddler.cartoon.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkChecker {
  private final Context context;

  public NetworkChecker(Context context) {
    this.context = context;
  }

  public final boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
  }
}
