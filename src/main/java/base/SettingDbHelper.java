package base;

/**
 * Reads the payload of the socket "jparks" event, the parking queues. The service parses the
 * result as a JSON object of queue id to car rows. The server's encoding of this payload is not
 * shown anywhere in the app, so the payload is passed on as it came: a plain JSON object works,
 * anything else fails in the caller's JSON parser.
 */
public class SettingDbHelper {

    /**
     * Returns the payload unchanged, so null stays null and any text reaches the JSON parser as it
     * came.
     */
    public static String decode(String payload) {
        return payload;
    }
}
