/*
 * Empty interface that declares no methods or constants.
 */
package com.evvolin.ssp.open;

public interface UBiXWinPlatform {

}
