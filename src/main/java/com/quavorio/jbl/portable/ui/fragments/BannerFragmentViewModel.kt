/*
 * Banner fragment view model; adds no members to BaseViewModel.
 */
package com.quavorio.jbl.portable.ui.fragments

import com.quavorio.jbl.portable.BaseViewModel

class BannerFragmentViewModel : BaseViewModel()
