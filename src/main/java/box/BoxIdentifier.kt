/*
 * Classifies a device id string by prefix and length: "B" with exactly 89 characters, "D" with
 * more than 89, or neither, which includes null and empty strings.
 */
package box

object BoxIdentifier {

    /** Java callers reach the object as BoxIdentifier.instance. */
    @JvmField
    val instance: BoxIdentifier = this

    fun isBoxIdFormat(deviceId: String?): Boolean {
        return if (deviceId.isNullOrEmpty()) false else deviceId.startsWith("B") && deviceId.length == 89
    }

    private fun isBoxDataFormat(deviceId: String?): Boolean {
        return if (deviceId.isNullOrEmpty()) false else deviceId.startsWith("D") && deviceId.length > 89
    }

    fun getType(deviceId: String?): Int {

        // Checks run in order, giving 0, 1 or 2; e.g. a 90-character "D" string gives 1, an
        // 89-character "D" string gives 2.
        return if (isBoxIdFormat(deviceId)) 0 else if (isBoxDataFormat(deviceId)) 1 else 2

    }

    fun describeBox(deviceId: String?): String {
        return when {
            isBoxIdFormat(deviceId) -> "boxId:${deviceId?.length}"
            isBoxDataFormat(deviceId) -> "boxData${deviceId?.length}"
            else -> "deviceId为空"
        }
    }
}
