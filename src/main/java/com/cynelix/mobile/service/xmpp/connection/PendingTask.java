package com.cynelix.mobile.service.xmpp.connection;

import java.util.TimerTask;

/** A timed task of the connection; disconnect cancels it. */
abstract class PendingTask extends TimerTask {
}
