/* Stand-in for the Garvevo SDK's Vdopia mediation settings; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.mediation.vdopia;

public class VdopiaConfiguration {
}
