package com.quavorio.sdk.command;

import com.quavorio.sdk.utils.HexUtil;

/**
 * Sets one light pattern (0x53): the item [id][r g b][status] as in the 0x52 list. The device
 * answers with the active pattern (0x54).
 */
public class SetNormalPatternCommand extends BaseCommand {

    /**
     * @param status "00" custom colour, "01" the pattern's own colour
     * @param themeId one-byte pattern id as hex, e.g. "08"
     * @param patternColor "rrggbb"
     */
    public SetNormalPatternCommand(String status, String themeId, String patternColor) {
        setCommand((byte) 0x53);
        setPayload(HexUtil.hexStringToByteArray(themeId + patternColor + status));
        getResponseCommands().add((byte) 0x54);
    }

    @Override
    public boolean isChangeCommand() {
        return true;
    }
}
