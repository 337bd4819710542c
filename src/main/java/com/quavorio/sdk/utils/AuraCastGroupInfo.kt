package com.quavorio.sdk.utils

/**
 * Represents stereo group information.
 *
 * These values represent the channel the speaker shall use, the type of group, the device role, etc.
 *
 */
class AuraCastGroupInfo() {
    /**
     *  Value of stereo group identity.
     */
    var stereoGroupID: ByteArray? = null

    /**
     *  Value of stereo group name.
     */
    var stereoGroupName: String? = null

    /**
     *  Value of stereo PartnerAddress.
     */
    var stereoPartnerAddress: ByteArray? = null

    /**
     *  Value of group action.
     *
     *  Action field indicates what kind of operation to do, create/destroy/prepare.
     */
    var action = AuracastGroupAction.CREATE

    /**
     *  Value of group Type, would be one of UNKNOWN/STEREO/PARTY.
     */
    var type = AuraCastGroupType.UNKNOWN

    /**
     *  Value of  group role.
     *
     *  This is Device role within stereo/PARTY group.
     */
    var role = DeviceRole.NORMAL

    /**
     *  Value of  group channel.
     *
     *  This indicates the channel of single speaker.
     */
    var channel = AudioChannel.NONE_CHANNEL
}
