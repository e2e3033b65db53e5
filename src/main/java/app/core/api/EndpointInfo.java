/*
 * Platform service contract exposing an endpoint's name and description strings.
 */
package app.core.api;

import platform.PlatformService;

public interface EndpointInfo extends PlatformService {

    String getName();
    
    String getDescription();

}
