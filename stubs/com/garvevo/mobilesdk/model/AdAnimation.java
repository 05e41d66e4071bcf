/* Stand-in for the Garvevo SDK's ad animation; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.model;

public class AdAnimation {
}
