/*
 * Maps an integer to the first ResultCode whose code matches, scanning values() in order, and
 * returns Unknown when none matches.
 */
package unnamed;

public final class ResultCodeMapper {

    public static ResultCode fromCode(int n) {
        ResultCode[] values = ResultCode.values();
        for (ResultCode resultCode : values) {
            if (resultCode.code == n) {
                return resultCode;
            }
        }
        return ResultCode.Unknown;
    }
}
