// Stand-in for the ironSource mediation SDK, an ad service that is not served here: the error of
// a failed banner load.
package com.ironsource.mediationsdk.logger;

/**
 * Has no code or message, unlike the SDK's error.
 */
public class IronSourceError {
}
