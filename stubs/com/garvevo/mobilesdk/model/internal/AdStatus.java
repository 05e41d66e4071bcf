/* Stand-in for the Garvevo SDK's ad status; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.model.internal;

public class AdStatus {
}
