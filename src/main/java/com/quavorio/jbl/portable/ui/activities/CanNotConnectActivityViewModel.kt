/*
 * A view model with no members of its own, used by the can't-connect screen.
 */
package com.quavorio.jbl.portable.ui.activities

import com.quavorio.jbl.portable.BaseViewModel

class CanNotConnectActivityViewModel : BaseViewModel()
