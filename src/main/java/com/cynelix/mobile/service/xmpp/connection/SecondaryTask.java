package com.cynelix.mobile.service.xmpp.connection;

import java.util.TimerTask;

/** A second timed task of the connection; disconnect cancels it. */
abstract class SecondaryTask extends TimerTask {
}
