/*
 * Supplies the two-speaker fragment's view model, adding nothing to PBBaseViewModel.
 */
package com.quavorio.jbl.portable.ui.fragments

class PBTwoSpeakersFragmentViewModel : PBBaseViewModel() {}
