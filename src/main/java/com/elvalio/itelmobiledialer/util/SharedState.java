package com.elvalio.itelmobiledialer.util;

/** State shared between the service and the screens (DialerService.sharedState); nothing reads it yet. */
public class SharedState {
}
