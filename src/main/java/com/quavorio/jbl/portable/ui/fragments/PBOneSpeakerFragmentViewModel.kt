/*
 * Adds no members; the one-speaker fragment uses only inherited PBBaseViewModel behaviour.
 */
package com.quavorio.jbl.portable.ui.fragments

class PBOneSpeakerFragmentViewModel : PBBaseViewModel() {
}
