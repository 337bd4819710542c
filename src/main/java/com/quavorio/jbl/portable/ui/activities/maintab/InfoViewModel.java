/*
 * Declares no members, so the info tab gets only what BaseViewModel provides.
 */
package com.quavorio.jbl.portable.ui.activities.maintab;

import com.quavorio.jbl.portable.BaseViewModel;

public class InfoViewModel  extends BaseViewModel {
}
