/*
 * Pairs each numeric failure code with a short text description, with codes grouped into ranges: 0
 * default, 1–18 BES, 19–26 HP, 27–32 shared, 50 and 300 unknown, 100–103 app, and 200–207
 * upgrade-time failures. Each constant stores its code and text through the constructor. getDesc
 * turns a raw code back into its text, while getValue, getDescription and toString expose a
 * constant's pair. The lookup relies on the codes being unique across constants.
 */
package com.quavorio.utils;

public enum ErrorMessage {

    /**
     * Default error code;
     */
    ERR_DEFAULT(0, "default"),

    // For BES start ota agreement, error from 01 to 18.
    ERR1_BES_START_OTA_FAILED_AT_CMD_80(1, "BES cmd start ota fail at 80 "),
    ERR2_BES_LOAD_FILE_FAILED_AT_CMD_85(2, "BES cmd load file fail at 85"),
    ERR3_BES_SEND_ONE_OF_MTU_DATA_FAILED(3, "BES cmd send one of mtu data fail"),
    ERR4_BES_RESP_CRC_CHECK_FAILED_AT_CMD_83(4, "BES cmd response CRC check fail at 83"),
    ERR5_BES_CONFIGURE_OTA_FOLLOW_FAILED_AT_CMD_86(5, "BES cmd configure ota follow fail at 86"),
    ERR6_BES_RESP_FAILED_AT_CMD_87(6, "BES cmd response fail at 87"),
    ERR7_BES_RESP_FAILED_AT_CMD_84(7, "BES cmd response fail at 84"),
    ERR8_BES_RESP_FAILED_AT_CMD_93(8, "BES cmd response fail at 93"),
    ERR9_BES_RESP_MTU_DATA_TRANSFER_TIME_OUT(9, "BES cmd response mtu data transfer time out"),
    ERR10_BES_GA_IS_TAKING_UPGRADE(10, "BES GA is taking upgrade "),
    ERR11_BES_JBL_IS_TAKING_UPGRADE(11, "BES JBL is taking upgrade"),
    ERR12_BES_CMD_SELECT_SIDE_TIME_OUT(12, "BES cmd select side time out"),
    ERR13_BES_GET_FW_VERSION_TIME_OUT_AT_CMD_8E(13, "BES cmd get fw version time out at 8E"),
    ERR14_BES_GET_DEVICE_STATUS_TIME_OUT(14, "BES get device status time out"),
    ERR15_BES_OTA_FAILED(15, "BES ota failed"),
    ERR16_BES_GATT_IS_NULL(16, "GATT is null"),
    ERROR_CODE_17(17,""),
    ERROR_CODE_18(18,""),

    // For HP, error from 19 to 26.
    ERR19_HP_DO_NOT_SUPPORT_SUCH_DEVICE(19, "HP do support such device"),
    ERR20_HP_DEVICE_DISCONNECTION_WITH_APP(20, "HP device disconnection with app"),
    ERR21_HP_MD5_CHECK_ERROR(21,"HP md5 check error"),
    ERR22_HP_RESP_TIME_OUT(22, "HP response time out"),
    ERR23_HP_DEVICE_UPDATE_FAILED(23, "HP device update failed"),
    ERR24_HP_CONNECTION_BACK_TIME_OUT(24, "HP connection back time out"),
    ERR25_HP_NO_NETWORK(25, "HP No network"),
    ERR26_HP_DOWNLOAD_FAILED(26, "HP Internal error, download failed/after download firmware size is 0/lightX not initialized"),

    // For BES and HP different error-string.
    ERR27_BES_AMA_IS_TAKING_UPGRADE(27, "AMA is taking upgrading"),
    ERR28_BES_XW_IS_TAKING_UPGRADE(28, "XiaoWei is taking upgrading"),
    ERR29_FILE_PATH_IS_EMPTY(29, "OTA file path is null"),
    ERR30_FIRMWARE_SIZE_ERROR(30, "Firmware size is null"),
    ERR31_LIGHT_X_IS_NOT_INITIALIZED(31, "Get device is null"),
    ERR32_DEVICE_IS_NULL(32, "FilePath is empty"),

    // Unknown error code for other cases;
    ERROR_CODE_UNKNOWN(50, "UNKNOWN"),

    // For APP.
    ERR100_RECEIVE_DISCONNECTED(100, "Receive disconnected with device"),
    ERR101_NO_SUCH_DEVICE_IN_CONFIG_DEVICE(101,"No such device in config device"),
    ERR102_MY_DEVICE_IS_NULL(102, "My device is null"),
    ERR103_DOWNLOAD_FW_MODEL_FAILED(103,"Downloaded firmwareModel error "),

    ERR200_RECEIVED_FAILED_WHEN_OTA_UPGRADING(200, "Receive fail when OTA upgrading"),
    ERR201_AMA_IS_TAKING_UPGRADING(201, "AMA is taking upgrading"),
    ERR202_GVA_IS_TAKING_UPGRADING(202, "GVA is taking upgrading"),
    ERR203_XW_IS_TAKING_UPGRADING(203, "XiaoWei is taking upgrading"),
    ERR204_AI_APP_IS_TAKING_UPGRADING(204, "Unknown assistant is taking upgrading"),
    ERR205_REQ_DFU_INFO_RETURN_NULL(205,"RequestDFUInfo return null "),
    ERR206_TWS_IS_IN_MONO_MODE(206, "TWS device is in mono mode"),
    ERR207_OTA_IS_CANCELED(207,"OTA is canceled"),

    // Unknown error code for other cases;
    ERROR_CODE_300(300, "UNKNOWN"),
    /**
     * This semicolon closes the constant list so that the fields, constructor and methods can
     * follow.
     */
    ;

    /**
     * Numeric code of the constant; no two constants share one, which lets getDesc treat it as a
     * key.
     */
    private int mValue;

    /**
     * Text paired with mValue, returned by both getDescription and getDesc.
     */
    private String mDescription;

    /**
     * Runs once per constant when the enum class initializes, and nothing else in the class
     * assigns either field afterward.
     */
    ErrorMessage(int value, String description) {
        mValue = value;
        mDescription = description;
    }

    /**
     * Walks every constant in declaration order and returns the description of the first whose
     * code equals value; for example, getDesc(207) yields "OTA is canceled". values() builds a new
     * array on each call, so every lookup copies and scans the whole list.
     */
    public static String getDesc(int value) {
        ErrorMessage[] values = ErrorMessage.values();
        for (ErrorMessage msg : values) {
            if (value == msg.mValue)
                return msg.mDescription;
        }

        // Reached for codes that fall in a gap or outside every range, such as 33 or 400, so the
        // caller gets null rather than ERROR_CODE_UNKNOWN's text.
        return null;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Gives the numeric code, which is the key getDesc matches against.
     */
    public int getValue() {
        return mValue;
    }

    /**
     * Replaces the default enum output with both fields, so ERR_DEFAULT prints as
     * ErrorMessage{mValue=0, mDescription='default'}; name() still returns the constant's own
     * name.
     */
    @Override
    public String toString() {
        return "ErrorMessage{" +
                "mValue=" + mValue +
                ", mDescription='" + mDescription + '\'' +
                '}';
    }
}
