package com.cynelix.mobile.service.xmpp.connection;

/** Shared by all connections; holds nothing yet. */
final class SharedHelper {
}
