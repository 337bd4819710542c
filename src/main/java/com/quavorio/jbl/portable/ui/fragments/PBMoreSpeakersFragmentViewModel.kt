/*
 * View model for the more-speakers screen, adding nothing to PBBaseViewModel.
 */
package com.quavorio.jbl.portable.ui.fragments

class PBMoreSpeakersFragmentViewModel : PBBaseViewModel()
