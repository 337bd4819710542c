/*
 * Adds nothing to BaseViewModel; gives IcpWebActivity its own type for the view model factory.
 */
package com.quavorio.jbl.portable.ui.activities;

import com.quavorio.jbl.portable.BaseViewModel;

public class IcpWebActivityViewModel extends BaseViewModel {
}
