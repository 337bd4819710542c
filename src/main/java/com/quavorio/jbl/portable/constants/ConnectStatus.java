/*
 * Int codes 1 through 4 for device search and connection states; none is zero.
 */
package com.quavorio.jbl.portable.constants;

public class ConnectStatus {

  public static final int DEVICE_UNSEARCHED = 1;
  public static final int DEVICE_SEARCHED = 2;
  public static final int A2DP_UNCONNECTED = 3;
  public static final int DEVICE_CONNECTED = 4;
}
