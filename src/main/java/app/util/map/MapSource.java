/*
 * Declares a single method for objects that can present their contents as a raw Map.
 */
package app.util.map;

import java.util.Map;

public interface MapSource {

    Map asMap();

}
