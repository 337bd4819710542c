package com.quavorio.sdk.command

/** Auracast on/off for the party-box products: their link-mode command. */
class PartyBoxAuraCastCommand(status: Byte) : SetLinkModeCommand(status)
