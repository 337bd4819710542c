/*
 * Adds nothing to BaseViewModel; the connect-speaker screen uses the base behavior as is.
 */
package com.quavorio.jbl.portable.ui.activities.ota;

import com.quavorio.jbl.portable.BaseViewModel;

public class OTAConnectSpeakerActivityViewModel extends BaseViewModel {
}
